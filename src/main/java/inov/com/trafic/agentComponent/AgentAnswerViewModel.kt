/*
 * Backs the agent's answer screen: it fetches matters, agences, answers per agence, the session
 * token and the local user through repository callbacks, and republishes each result through its
 * own LiveData, which the screen reads through read-only getters. Car and battah counts typed by
 * the agent are kept as plain fields, with -1 meaning not entered, and each complete entry
 * recomputes the waiting time and, when asked, the queue length. The token loaded by start() is
 * reused by sendAnswer, so start() must run first for a save to carry it. Location values and
 * status are passed through unchanged.
 */
package inov.com.trafic.agentComponent

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.ViewModel
import android.content.Context
import android.location.Location
import android.util.Log

import inov.com.trafic.R
import inov.com.trafic.data.entity.Event
import inov.com.trafic.data.entity.ResponseTracking
import inov.com.trafic.data.repository.Agence
import inov.com.trafic.data.repository.AgenceDataSource
import inov.com.trafic.data.repository.AgencesRepository
import inov.com.trafic.data.repository.Answer
import inov.com.trafic.data.repository.AnswerDataSource
import inov.com.trafic.data.repository.AnswerRepository
import inov.com.trafic.data.repository.Matter
import inov.com.trafic.data.repository.MattersDataSource
import inov.com.trafic.data.repository.MattersRepository
import inov.com.trafic.data.repository.Token
import inov.com.trafic.data.repository.TokenDataSource
import inov.com.trafic.data.repository.TokenRepository
import inov.com.trafic.data.repository.User
import inov.com.trafic.data.repository.UserDataSource
import inov.com.trafic.data.repository.UserRepository
import inov.com.trafic.utils.Util

class AgentAnswerViewModel(
        private val mattersRepository: MattersRepository,
        private val agenceRepository: AgencesRepository,
        private val answerRepository: AnswerRepository,
        private val tokenRepository: TokenRepository,
        private val userRepository: UserRepository) : ViewModel() {

    /**
     * One-shot messages: the Int is a string resource id shown in a snackbar, and _newEmptyAnswer
     * signals a successful save.
     */
    private val _snackbarText = MutableLiveData<Event<Int>>()
    private val _newEmptyAnswer = MutableLiveData<Event<Unit>>()

    private val _items = MutableLiveData<List<Matter>>()
    private val _responseServeur = MutableLiveData<List<String>>()
    private val _itemsAgence = MutableLiveData<List<Agence>>()
    private val _itemsAnswerByAgence = MutableLiveData<List<Answer>>()

    /**
     * Session token, filled asynchronously by loadToken and sent with each saveAnswers call; it
     * stays empty until the token callback fires.
     */
    private var _token: String = ""

    /**
     * Latest parsed car and battah counts; -1 means the field is empty, and input that fails to
     * parse leaves the previous count in place.
     */
    private var _nbreVoiture: Int? = -1
    private var _nbreBattah: Int? = -1

    private val _dureeAttente = MutableLiveData<String>()

    private val _locationInfo = MutableLiveData<Location>()
    private val _locationInfoExit = MutableLiveData<Location>()
    private val _locationInfoAgence = MutableLiveData<String>()
    private val _currentRoleUser = MutableLiveData<String>()
    private val _currentLocationStatus = MutableLiveData<LocationEnum>()
    private val _locationInfoAgenceExit = MutableLiveData<String>()
    private val _longueurDattente = MutableLiveData<String>()
    private val _calculNbreVoiture = MutableLiveData<String>()

    /**
     * Lists start empty rather than null, so observers get a usable value before the first load
     * answers.
     */
    init {
        _items.value = emptyList()
        _responseServeur.value = emptyList()
        _itemsAgence.value = emptyList()
        _itemsAnswerByAgence.value = emptyList()
    }

    fun getSnackbarMessage(): LiveData<Event<Int>> {
        return _snackbarText
    }

    fun getNewEmptyAnswer(): LiveData<Event<Unit>> {
        return _newEmptyAnswer
    }

    val items: LiveData<List<Matter>>
        get() = _items

    val responseServeur: LiveData<List<String>>
        get() = _responseServeur

    val itemsAgence: LiveData<List<Agence>>
        get() = _itemsAgence

    val itemsAnswerByAgence: LiveData<List<Answer>>
        get() = _itemsAnswerByAgence

    fun getDureeAttente(): LiveData<String>{
        return _dureeAttente
    }

    fun getLocationInfo(): LiveData<Location> {
        return _locationInfo
    }

    fun getLocationInfoExit(): LiveData<Location> {
        return _locationInfoExit
    }

    fun getLocationInfoAgence(): LiveData<String>{
        return _locationInfoAgence
    }

    fun getCurrentRoleUser(): LiveData<String>{
        return _currentRoleUser
    }

    fun getCurrentLocationStatus(): LiveData<LocationEnum>{
        return _currentLocationStatus
    }

    fun getLocationInfoAgenceExit(): LiveData<String>{
        return _locationInfoAgenceExit
    }

    fun getLongueurDattente(): LiveData<String>{
        return _longueurDattente
    }

    fun getCalculNbreVoiture(): LiveData<String>{
        return  _calculNbreVoiture
    }

    /**
     * Starts three independent asynchronous loads whose callbacks can complete in any order, so no
     * step may assume the token is ready when matters or answers arrive.
     */
    fun start() {
        loadAnswerSession()
        this.loadToken()
        loadMatters(false)
    }

    private fun loadToken(){
        tokenRepository.getToken(
                object : TokenDataSource.GetTokenCallback{
                    override fun onTokenLoaded(token: Token) {
                        _token = token.token
                    }

                    override fun onTokenAvailable() {
                        itemsAgence
                    }

                })
    }

    /**
     * The loaded session answers are not used directly; their arrival only triggers loadAnswer
     * with agence 1 and limit 4, and a failure leaves the answer list untouched.
     */
    private fun loadAnswerSession(){
        answerRepository.getAnswers(
                object : AnswerDataSource.LoadAnswersCallback{
                    override fun onAnswersLoaded(answers: List<Answer>) {
                        loadAnswer(1, 4)
                    }

                    override fun onDataNotAvailable(code: Int) {
                    }

                })
    }

    /**
     * Publishes the agence's answers, or an empty list when the data source reports no data, so
     * observers get a fresh value for each request.
     */
    fun loadAnswer(agenceId: Int, limit: Int){
        answerRepository.getAnswerByAgence(agenceId.toString(),
                limit,
                object : AnswerDataSource.LoadAnswersCallback{
                    override fun onAnswersLoaded(answers: List<Answer>) {
                        Log.i("AgentAnswerViewModel", answers.toString())
                        _itemsAnswerByAgence.postValue(answers)
                    }

                    override fun onDataNotAvailable(code: Int) {
                        _itemsAnswerByAgence.postValue(ArrayList<Answer>())
                    }
                })
    }

    fun loadMatters(forceUpdate: Boolean) {
        this.loadMatters(forceUpdate, true)
    }

    /**
     * Each successful load posts a new list copy, so observers receive a fresh reference; a
     * failure keeps the current list.
     */
    private fun loadMatters(forceUpdate: Boolean, showLoadingUI: Boolean) {

        mattersRepository.getMatters(
                object : MattersDataSource.LoadMattersCallback {
                    override fun onMattersLoaded(matters: List<Matter>) {
                        val mattersToShow = ArrayList<Matter>()

                        for (matter in matters) {
                            mattersToShow.add(matter)

                        }

                        _items.postValue(ArrayList(mattersToShow))

                    }

                    override fun onDataNotAvailable() {
                    }
                }
        )

    }

    /**
     * Fills the same _items list as loadMatters, so whichever request answers last decides what
     * the screen shows.
     */
    fun refreshByAgence(agenceId: Int){
        mattersRepository.getMatterByAgence(agenceId,
                object : MattersDataSource.LoadMattersCallback{
                    override fun onMattersLoaded(matters: List<Matter>) {
                        val mattersToShow = ArrayList<Matter>()
                        for (matter in matters) {
                            mattersToShow.add(matter)
                        }

                        _items.postValue(ArrayList(mattersToShow))
                    }

                    override fun onDataNotAvailable() {

                    }
                })
    }

    /**
     * Connectivity is checked first; without a network only the internet prompt is shown and
     * nothing is sent.
     */
    fun  sendAnswer(context: Context, answers: MutableList<Answer>, locationCurrentUser: String ){
        if(!Util.isConnectToNetwork(context)){
            _snackbarText.value = Event(R.string.prompt_internet)
            return
        }else{
            answerRepository.saveAnswers(_token, answers, locationCurrentUser, object : AnswerDataSource.GetResponseCallback{
                override fun onAnswerLoaded(result: ResponseTracking) {
                    // Code 200 shows the update message and emits the new-answer event; code 304
                    // exposes the server's messages through responseServeur; any other code
                    // produces no visible result.
                    if(result.code == 200){
                        _snackbarText.value = Event(R.string.mise_a_jour_answer)
                        _newEmptyAnswer.value = Event(Unit)
                    }else if(result.code == 304){
                        _responseServeur.postValue(result.messages)
                    }
                }

                override fun onDataNotAvailable(code: Int) {
                    _snackbarText.value = Event(R.string.error_server)
                }
            })
        }
    }

    /**
     * Stores the count without recomputing, unlike sendNbreVoiture, so the waiting time changes
     * only on the next non-instant call.
     */
    fun sendNbreVoitureInstantanne(nbreVoiture:String){
        if (nbreVoiture != "") {
            try {
                _nbreVoiture = nbreVoiture.toInt()
            } catch (ex: NumberFormatException) {

            }
        } else {
            _nbreVoiture = -1
        }
    }

    fun calculNbreVoitureInstantanne(longueur: String){

    }

    /**
     * Parses the count, recomputes the waiting time with the stored battah count, and also posts
     * the queue length when islogueurCalculate is true; for example "12" with 3 battah gives 12/75
     * = 0.16, so "30 mn", and a length of "60".
     */
    fun sendNbreVoiture(nbreVoiture: String, islogueurCalculate: Boolean){
        if(nbreVoiture != ""){
            try {
                _nbreVoiture = nbreVoiture.toInt()
            }catch (ex: NumberFormatException){

            }
        }else{
            _nbreVoiture = -1
        }

        calculTrafic(_nbreVoiture!!, _nbreBattah)
        if(islogueurCalculate){
            calculLongueur(_nbreVoiture!!)
        }
    }

    fun calculNbreVoiture(longueur: String) {
        if (longueur != "") {
            try {
                // The division keeps the fraction for Math.round, so "23" gives 4.6, and "5" is
                // posted.
                _calculNbreVoiture.postValue((Math.round((longueur.toInt() / 5.0))).toString())
                // The rounded value also becomes the stored car count, so a later sendNbreBattah
                // uses the count derived from the length.
                _nbreVoiture = Math.round((longueur.toInt() / 5.0)).toInt()
                calculTrafic(_nbreVoiture!!, _nbreBattah)
            } catch (ex: NumberFormatException) {

            }
        }else {
            // An empty length clears the displayed count but leaves the stored car count and the
            // waiting time as they were.
            _calculNbreVoiture.postValue("")
        }
    }

    /**
     * Like sendNbreVoitureInstantanne, this only updates the battah count; the waiting time is not
     * refreshed.
     */
    fun sendNbreBattahInstantanne(nbreBattah: String){
        if (nbreBattah != "") {
            try {
                _nbreBattah = nbreBattah.toInt()
            } catch (ex: NumberFormatException) {

            }
        } else {
            _nbreBattah = -1
        }
    }

    /**
     * Recomputes with the stored car count, which is -1 until one is entered, and then the waiting
     * time is cleared.
     */
    fun sendNbreBattah(nbreBattah: String) {
        if (nbreBattah != "") {
            try {
                _nbreBattah = nbreBattah.toInt()
            } catch (ex: NumberFormatException) {

            }
        } else {
            _nbreBattah = -1
        }

        calculTrafic(_nbreVoiture!!, _nbreBattah)
    }

    /**
     * Divides cars by the hourly capacity of the battahs and formats whole hours with a zero pad
     * for 1 to 9. For 60 cars and 2 battah the ratio is 1.2: hourPart 1, fraction 0.2, so "01 h 30
     * mn". For 100 cars and 2 battah it is 2.0 with no fraction, so "02 h"; for 185 cars and 2
     * battah it is 3.7, the fraction 0.7 exceeds 0.5, so it rounds to "04 h".
     */
    private fun calculTrafic(_nbreVoiture: Int, _nbreBattah: Int?) {
        var waitingTime: String = ""
        // Both -1 and 0 battah are excluded here, so the division is never reached with a zero
        // divisor; with 0 battah neither branch assigns and the empty string is posted.
        if (_nbreVoiture != -1 && (_nbreBattah == null || _nbreBattah != -1) && (_nbreBattah == null || _nbreBattah != 0)) {
            // 25 cars per battah and per hour
            val _nbrCarByBattah: Float = _nbreVoiture.toFloat() / (25 * _nbreBattah!!);
            //for half hour waiting
            if (_nbrCarByBattah <= 0.5) {
                waitingTime = "30 mn"
            } else {
                //more than half an hour waiting
                //get hour number
                val hourPart = _nbrCarByBattah.toInt()
                // For a ratio of at least 1 the remainder by the whole hours is the fractional
                // part, since the ratio is below twice hourPart; 2.3 % 2 gives 0.3.
                val minutePart = _nbrCarByBattah % hourPart
                // Used only when the fraction is 0 or above 0.5, so 2.0 stays 2 and 3.7 becomes 4.
                val roundHourPart = Math.round(_nbrCarByBattah)

                //check minute part
                if (minutePart > 0 && minutePart <= 0.5f) {
                    //show hour and half hour
                    if (1 <= hourPart && 9 >= hourPart) {
                        waitingTime = "0${hourPart} h 30 mn";
                    } else {
                        waitingTime = "${hourPart} h 30 mn";
                    }
                } else {
                    //show hour volue
                    if (1 <= roundHourPart && 9 >= roundHourPart) {
                        waitingTime = "0${roundHourPart} h"
                    } else
                        waitingTime = "${roundHourPart} h"
                }
            }

        /**
         * si le nombre de voitures ou de battah n'est pas renseigné alors on calcule pas la dure d'attente
         * On set la dure d'attente à vide
         */
        } else if (_nbreVoiture == -1 || (_nbreBattah != null && _nbreBattah == -1)) {
            waitingTime = "";
        }

        // Posted in every case, so an incomplete entry clears the previous waiting time.
        _dureeAttente.postValue(waitingTime)
    }

    /**
     * Counts 5 units of queue per car, the inverse of calculNbreVoiture; 8 cars gives "40", and -1
     * clears the field.
     */
    private fun calculLongueur(_nbreVoiture: Int) {
        if (_nbreVoiture != -1) {
            val longueurFile: Int = _nbreVoiture * 5;
            _longueurDattente.postValue(longueurFile.toString())
        }else {
            _longueurDattente.postValue("")
        }
    }

    fun sendLocation(locationCurrent: Location) {
        _locationInfo.postValue(locationCurrent)
    }

    /**
     * Accepts null, which observers of getLocationInfoExit then receive.
     */
    fun sendLocationExit(locationCurrent: Location?) {
        _locationInfoExit.postValue(locationCurrent)
    }

    /**
     * Posts only the agence's gps field; when the agence is not available the previous value
     * stays.
     */
    fun loadAgence(agenceId: Int){
        agenceRepository.getAgence(agenceId.toString(),
                object : AgenceDataSource.GetAgenceCallback{
                    override fun onAgenceLoaded(agence: Agence) {
                        _locationInfoAgence.postValue(agence.gps)
                    }

                    override fun onDataNotAvailable() {

                    }
                })
    }

    /**
     * Same lookup as loadAgence but feeds the exit LiveData, so entry and exit positions are
     * observed separately.
     */
    fun loadAgenceExit(agenceId: Int){
        Log.i("AgentAnswerView", agenceId.toString())
        agenceRepository.getAgence(agenceId.toString(),
                object : AgenceDataSource.GetAgenceCallback{
                    override fun onAgenceLoaded(agence: Agence) {
                        _locationInfoAgenceExit.postValue(agence.gps)
                        Log.i("AgentAnswerView", agence.gps)
                    }

                    override fun onDataNotAvailable() {

                    }
                })
    }

    fun refreshAgence() {
        agenceRepository.getAgences(
                object : AgenceDataSource.LoadAgencesCallback {
                    override fun onAgencesLoaded(agences: List<Agence>) {
                    }

                    override fun onDataNotAvailable() {
                    }
                }
        )
    }

    /**
     * Exposes only the local user's roles string; when no user is available nothing is posted.
     */
    fun loadCurrentUser(){
        userRepository.getUserLocal(object : UserDataSource.GetUserCallback{
            override fun onUserLoaded(user: User) {
                _currentRoleUser.postValue(user.roles)
            }

            override fun onDataNotAvailable(code: Int) {

            }

        })
    }

    /**
     * Null is posted as is, so observers of getCurrentLocationStatus must handle it.
     */
    fun sendLocationStatus(status: LocationEnum?){
        _currentLocationStatus.postValue(status)
    }
}
