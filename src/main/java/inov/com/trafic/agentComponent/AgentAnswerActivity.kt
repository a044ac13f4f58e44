/*
 * Shows agent answers in a tabbed ViewPager and, when the signed-in user's role isn't
 * Constants.ROLE_ADMIN, tracks GPS position and passes each fix to the view model. onCreate maps
 * the location-enabled LiveData to LocationEnum, forwards that status and starts updates. It also
 * watches the user's role, which drives permission checks and then a location-settings check. A
 * successful check, or an accepted settings dialog, leads to startLocationUpdates, whose listener
 * feeds both sendLocation and sendLocationExit. onResume reloads user and agency data on every
 * return to the foreground, and onDestroy detaches the listener.
 */
package inov.com.trafic.agentComponent

import android.annotation.SuppressLint
import android.app.Activity
import android.arch.lifecycle.LiveData
import android.arch.lifecycle.Observer
import android.arch.lifecycle.Transformations
import android.content.Context
import android.content.Intent
import android.content.IntentSender
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Build
import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity
import android.util.Log

import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.LocationSettingsResponse
import com.google.android.gms.tasks.OnSuccessListener

import inov.com.trafic.R
import inov.com.trafic.utils.Constants
import inov.com.trafic.utils.LocationLiveData
import inov.com.trafic.utils.obtainViewModel
import inov.com.trafic.utils.setupActionBar

import kotlinx.android.synthetic.main.activity_agent_answer.*

class AgentAnswerActivity : AppCompatActivity() {
    // Assigned only after the location observer is registered in onCreate, so any code that runs
    // earlier must not touch it.
    private lateinit var viewModel: AgentAnswerViewModel
    // Stays null until the role LiveData first emits. null != ROLE_ADMIN is true, so the enum
    // observer can start updates before the role is known.
    private var _currentRoleUser: String? = null
    private lateinit var fragmentAdapter: MyPagerAdapter
    lateinit var locationEnumLiveData: LiveData<LocationEnum> //ldata to convert the live location data to LEnum
    lateinit var locationLiveData: LocationLiveData
    lateinit var locationRequest: LocationRequest
    private var locationUpdateState: Boolean = false
    private var locationManager: LocationManager? = null
    // These two flags allow at most one permission request per branch of checkLocationPermission
    // for each activity instance.
    private var permissionDontASk:Boolean = false
    private var permissionDontASkAgain:Boolean = false


    companion object {

        private val REQUEST_CHECK_SETTINGS = 2
        private val LOCATION_PERMISSION_REQUEST_CODE = 1
        private var MY_PERMISSION_CODE: Int = 1000
    }

    // Registered in startLocationUpdates and removed in onDestroy. Every GPS fix goes to both the
    // entry and exit handling in the view model.
    private val locationListener = object : LocationListener {
        override fun onLocationChanged(location: Location) {
            viewModel.sendLocation(location)
            viewModel.sendLocationExit(location)

        }

        override fun onStatusChanged(provider: String, status: Int, extras: Bundle) {}

        override fun onProviderEnabled(provider: String) {}

        override fun onProviderDisabled(provider: String) {}
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_agent_answer)
        setupActionBar( R.id.toolbar) {
            setTitle("Mettre à jour Information")
            setDisplayHomeAsUpEnabled(true)
            setDisplayShowHomeEnabled(true)
        }


        locationLiveData = LocationLiveData(this)
        // Only an emitted value of true maps to ENABLE. false, and a null, map to DISABLE.
        locationEnumLiveData = Transformations.map(locationLiveData){
                //input c'est true/false transformer en livedata<locationEnum>enable/disable dans locationEnumLivedata

            if(it == true) LocationEnum.ENABLE else LocationEnum.DISABLE
        }
        // LiveData calls this observer only once the activity is at least started, so it never
        // runs before viewModel is assigned further down in onCreate. An admin, who skips the
        // distance check, gets no location updates.
        locationEnumLiveData.observe (this, object : Observer<LocationEnum>{
            override fun onChanged(t: LocationEnum?) {
                viewModel.sendLocationStatus(t)
                if (t==LocationEnum.ENABLE && _currentRoleUser != Constants.ROLE_ADMIN){
                    startLocationUpdates()
                }
            }
        })

        // Must be set before startLocationUpdates runs, because that method dereferences it with
        // !!.
        locationManager = getSystemService(Context.LOCATION_SERVICE) as LocationManager
        viewModel = obtainViewModel()
        // Each role emission reruns authorisationUser, so the permission and settings checks can
        // run more than once.
        viewModel.getCurrentRoleUser().observe(this, object : Observer<String> {
            override fun onChanged(text: String?) {
                _currentRoleUser = text
                authorisationUser(_currentRoleUser)
            }
        })


        // Set up the ViewPager with the sections adapter.
        fragmentAdapter = MyPagerAdapter(getSupportFragmentManager())
        viewpager_main.setAdapter(fragmentAdapter)
       tabs_main.setupWithViewPager(viewpager_main)
        tabs_main.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                viewpager_main.currentItem = tab.position
                // The ViewPager index is zero-based but loadAnswer gets it one-based: tab 0
                // becomes 1 and tab 2 becomes 3, always with the fixed second argument 4.
                viewModel.loadAnswer(tab.position + 1, 4)

            }

            override fun onTabUnselected(tab: TabLayout.Tab) {

            }

            override fun onTabReselected(tab: TabLayout.Tab) {
            }
        })

    }
    // Admins get no request at all. On Android M and later, the settings check starts only if fine
    // location is already granted. Below M, permissions are granted at install, so it goes
    // straight to createLocationRequest.
    private fun authorisationUser(_currentRoleUser: String?){
        if(_currentRoleUser != Constants.ROLE_ADMIN) {
            if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
            if(checkLocationPermission()){
                createLocationRequest()
            }
        } else {
                if (_currentRoleUser != Constants.ROLE_ADMIN)
                    createLocationRequest()

        }
        }
    }
    // The high-accuracy request is built only to ask the settings client whether device settings
    // meet it. On success, updates start. A resolvable failure opens the system dialog, whose
    // answer arrives in onActivityResult under REQUEST_CHECK_SETTINGS. Other failures, and a
    // failed dialog launch, leave location off with no message.
    private fun createLocationRequest() {
        locationRequest = LocationRequest()
        locationRequest.priority = LocationRequest.PRIORITY_HIGH_ACCURACY
        val builder = LocationSettingsRequest.Builder()
            .addLocationRequest(locationRequest)
        val client = LocationServices.getSettingsClient(this)
        val locationSettingsResponse = client.checkLocationSettings(builder.build())
        locationSettingsResponse.addOnSuccessListener(object : OnSuccessListener<LocationSettingsResponse> {
            override fun onSuccess(p0: LocationSettingsResponse?) {
                locationUpdateState = true
                startLocationUpdates()
            }
        })
        locationSettingsResponse.addOnFailureListener() {
            if (it is ResolvableApiException) {
                try {
                    it.startResolutionForResult(this, REQUEST_CHECK_SETTINGS)
                } catch (sendEx: IntentSender.SendIntentException) { }
            }
        }
    }
    // If permission is missing, it requests it and returns without registering anything. Otherwise
    // GPS updates use a minimum time of 0 ms and a minimum distance of 5 m, so a fix is delivered
    // after each move of 5 metres or more.
    @SuppressLint("MissingPermission")
    private fun startLocationUpdates() {
        if(ActivityCompat.checkSelfPermission(this,android.Manifest.permission.ACCESS_FINE_LOCATION)!= PackageManager.PERMISSION_GRANTED){
                //demander la permission et retour
                ActivityCompat.requestPermissions(this, arrayOf(android.Manifest.permission.ACCESS_FINE_LOCATION),
                LOCATION_PERMISSION_REQUEST_CODE)
            return

        }
        locationManager?.requestLocationUpdates(LocationManager.GPS_PROVIDER,
            0L, 5.0F,locationListener)
        // Pushes the cached GPS fix at once so the view model need not wait for the first update.
        // getLastKnownLocation returns null when GPS has no cached fix, and then nothing is sent.
        val location = locationManager!!.getLastKnownLocation(LocationManager.GPS_PROVIDER)
        if (location != null) {
            viewModel.sendLocation(location)
            viewModel.sendLocationExit(location)

        }
    }

    // Returns true only when fine location is granted. Otherwise it returns false, at most after
    // starting one request. Example: the first call without a rationale requests and sets
    // permissionDontASkAgain. If the user then blocks the permission, a later call again finds no
    // rationale, sees the flag set and shows the dialog instead.
    private fun checkLocationPermission():Boolean{

        if(ContextCompat.checkSelfPermission(this,android.Manifest.permission.ACCESS_FINE_LOCATION)
            != PackageManager.PERMISSION_GRANTED){
            if(ActivityCompat.shouldShowRequestPermissionRationale(this,
                    android.Manifest.permission.ACCESS_FINE_LOCATION)){
                if(!permissionDontASk){
                    ActivityCompat.requestPermissions(this, arrayOf(android.Manifest.permission.ACCESS_FINE_LOCATION),
                        MY_PERMISSION_CODE)
                    permissionDontASk = true
                }

            }else{
                if (!permissionDontASkAgain){
                    ActivityCompat.requestPermissions(this, arrayOf(android.Manifest.permission.ACCESS_FINE_LOCATION),
                        MY_PERMISSION_CODE)
                    permissionDontASkAgain = true
                }
                else
                    showConfirmEnablePermissionDialog()
            }
            return false
        }else
            return true


    }
    // Android delivers an empty grantResults when the request is interrupted, and this branch
    // treats that like a denial.
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        when (requestCode) {
        MY_PERMISSION_CODE -> {
            if (grantResults.isEmpty() || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                        android.Manifest.permission.ACCESS_FINE_LOCATION)
                ) {
                }
            }
        }
        }
    }

    // Only RESULT_OK from the settings resolution dialog starts updates. A cancel leaves location
    // off until createLocationRequest runs again.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == REQUEST_CHECK_SETTINGS) {
            if (resultCode == Activity.RESULT_OK) {
                locationUpdateState = true
                startLocationUpdates() }
        }
    }

    // viewModel is already set here, because onCreate always assigns it before the activity
    // resumes.
    override fun onResume() {
        super.onResume()
        viewModel.loadCurrentUser()
        viewModel.loadAgence(1)
        viewModel.loadAgenceExit(2)
        viewModel.refreshAgence()


    }
        // Reached from checkLocationPermission once both one-time requests are used up. The tag
        // identifies the fragment in supportFragmentManager.
        private fun showConfirmEnablePermissionDialog() {
            val confirmEnablePermissionDialogFragment = ConfirmEnablePermissionDialogFragment()
            confirmEnablePermissionDialogFragment.listener = (
                object : ConfirmEnablePermissionDialogFragment.ConfirmParametreDialogListener {
                    override fun onDialogNegativeClick() {
                    }

                    override fun onDialogPositiveClick() {
                    }
                })
            confirmEnablePermissionDialogFragment.show(supportFragmentManager, "confirmDeleteDialog")
        }
    // Returning true tells the support library the up navigation was handled.
    override fun onSupportNavigateUp(): Boolean {
        finish()
        onBackPressed()
        return true
    }

    // Removing the listener stops fixes from reaching the view model after the activity is gone.
    // Any failure is logged and swallowed so destruction continues.
    override fun onDestroy(){
        super.onDestroy()
        if (locationManager != null) {
            try {
                locationManager!!.removeUpdates(locationListener)
            } catch (ex: Exception) {
                Log.d("TAG", "Failed to remove location listeners")
            }
        }
    }

    // This member takes no arguments, so the obtainViewModel() call in onCreate resolves here. It
    // then delegates to the utils overload with the view model class.
    fun obtainViewModel(): AgentAnswerViewModel = obtainViewModel(AgentAnswerViewModel::class.java)
}
