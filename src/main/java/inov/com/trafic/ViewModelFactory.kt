/*
 * Creates every screen's view model from one process-wide factory that holds the five repositories
 * built by Injection. A caller gets the factory through getInstance(application), which builds it
 * once under a lock and caches it. When the lifecycle library then asks for a view model class,
 * create() matches that class against a fixed list and passes in the repositories it needs. Tests
 * can clear the cached factory with destroyInstance so that the next getInstance builds fresh
 * repositories.
 */
package inov.com.trafic

import android.annotation.SuppressLint
import android.app.Application
import android.arch.lifecycle.ViewModel
import android.arch.lifecycle.ViewModelProvider
import android.support.annotation.VisibleForTesting

import inov.com.trafic.addeditMattercomponent.AddEditMatterViewModel
import inov.com.trafic.admincomponent.AdminViewModel
import inov.com.trafic.agencedetailcomponent.AgenceDetailViewModel
import inov.com.trafic.agentComponent.AgentAnswerViewModel
import inov.com.trafic.createaccountComponent.CreateAccountViewModel
import inov.com.trafic.data.repository.AgencesRepository
import inov.com.trafic.data.repository.AnswerRepository
import inov.com.trafic.data.repository.MattersRepository
import inov.com.trafic.data.repository.TokenRepository
import inov.com.trafic.data.repository.UserRepository
import inov.com.trafic.forgotpasswordcomponent.ForgotPasswordViewModel
import inov.com.trafic.homecomponent.HomeViewModel
import inov.com.trafic.logincomponent.LoginViewModel
import inov.com.trafic.matterdetailComponent.MatterDetailViewModel
import inov.com.trafic.showagencecomponent.ShowAgenceViewModel

/**
 * The constructor is private, so instances come only from getInstance; the repositories are shared
 * by every view model this factory creates.
 */
class ViewModelFactory private constructor(private val mattersRepository: MattersRepository,
                                           private val agenceRepository: AgencesRepository,
                                           private val answerRepository: AnswerRepository,
                                           private val userRepository: UserRepository,
                                           private val tokenRepository: TokenRepository
) : ViewModelProvider.NewInstanceFactory() {

    override fun <T : ViewModel?> create(modelClass: Class<T>): T {
        // The branches are checked top to bottom and the first match wins. isAssignableFrom is
        // true when modelClass is the listed class or a supertype of it, so a request for
        // ViewModel itself would return an AdminViewModel.
        val viewModel = when{
            modelClass.isAssignableFrom(AdminViewModel::class.java) ->{
                AdminViewModel(mattersRepository, agenceRepository, tokenRepository)
            }
            modelClass.isAssignableFrom(AddEditMatterViewModel::class.java)->{
                AddEditMatterViewModel(mattersRepository, agenceRepository, tokenRepository)
            }
            modelClass.isAssignableFrom(MatterDetailViewModel::class.java)->{
                MatterDetailViewModel(mattersRepository, tokenRepository)
            }
            modelClass.isAssignableFrom(LoginViewModel::class.java)->{
                LoginViewModel(userRepository, tokenRepository)
            }
            modelClass.isAssignableFrom(CreateAccountViewModel::class.java)->{
                CreateAccountViewModel(userRepository, tokenRepository)
            }
            modelClass.isAssignableFrom(AgenceDetailViewModel::class.java)->{
                AgenceDetailViewModel(agenceRepository, mattersRepository, answerRepository)
            }
            modelClass.isAssignableFrom(ShowAgenceViewModel::class.java)->{
                ShowAgenceViewModel(agenceRepository, answerRepository, mattersRepository, tokenRepository)
            }
            modelClass.isAssignableFrom(AgentAnswerViewModel::class.java)->{
                AgentAnswerViewModel(mattersRepository, agenceRepository, answerRepository, tokenRepository, userRepository)
            }
            modelClass.isAssignableFrom(HomeViewModel::class.java)->{
                // HomeViewModel is the only listed view model built without any repository.
                HomeViewModel()
            }
            modelClass.isAssignableFrom(ForgotPasswordViewModel::class.java)->{
                ForgotPasswordViewModel(userRepository)
            }

            else -> throw  IllegalArgumentException("Unknown ViewModel class: ${modelClass.name}")
        }
        // The cast is unchecked; it holds because the matched branch built an instance of
        // modelClass or of its subtype.
        return viewModel as T
    }

    companion object{
        /**
         * The cached factory holds repositories built from the application context rather than an
         * activity context.
         */
        @SuppressLint("StaticFieldLeak")
        @Volatile
        private var INSTANCE: ViewModelFactory? = null

        /**
         * Double-checked locking: the first read of the volatile field avoids the lock once the
         * factory exists. The second read inside synchronized stops two threads from each building
         * a factory. All five Injection providers run inside the lock.
         */
        fun getInstance(application: Application): ViewModelFactory{
            return INSTANCE ?: synchronized(ViewModelFactory::class.java){
                INSTANCE ?: ViewModelFactory(
                        Injection.provideMattersRepository(application.applicationContext),
                        Injection.provideAgenceRepository(application.applicationContext),
                        Injection.provideAnswerRepository(application.applicationContext),
                        Injection.provideUserRepository(application.applicationContext),
                        Injection.provideTokenRepository(application.applicationContext)).also {
                            // The field is set only after the factory is fully constructed, so
                            // other threads see either null or a complete instance.
                            INSTANCE = it
                }
            }
        }

        @VisibleForTesting
        fun destroyInstance(){
            // After this, the next getInstance call builds a new factory and calls every Injection
            // provider again.
            INSTANCE = null
        }
    }
}
