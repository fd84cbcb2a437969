/*
 * Base activity that sets up a Navigation helper, two ViewModels and a Retrofit failure handler in
 * onCreate. Subclasses may use these fields only after calling super.onCreate. The failure handler
 * is registered in onCreate and removed in onDestroy, so each add has a matching remove.
 */
package caldato.tv

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProviders

import caldato.tv.arch.ApiViewModel
import caldato.tv.arch.AppViewModel
import caldato.tv.navigation.Navigation
import caldato.tv.network.addRetrofitFailureCallback
import caldato.tv.network.removeRetrofitFailureCallback
import caldato.tv.network.RetrofitFailureHandler

abstract class BaseActivity : AppCompatActivity() {
    lateinit var navigation: Navigation
    lateinit var apiViewModel: ApiViewModel
    lateinit var appViewModel: AppViewModel
    lateinit var retrofitFailureHandler: RetrofitFailureHandler

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        navigation = Navigation(this)
        // ViewModelProviders.of(this) scopes both view models to this activity, so they survive
        // configuration changes but not the activity finishing.
        apiViewModel = ViewModelProviders.of(this).get(ApiViewModel::class.java)
        appViewModel = ViewModelProviders.of(this).get(AppViewModel::class.java)
        retrofitFailureHandler = RetrofitFailureHandler(this)
        addRetrofitFailureCallback(retrofitFailureHandler)
    }

    override fun onBackPressed() {
        // super.onBackPressed is not called, so Navigation alone decides what Back does.
        navigation.onBackPressed()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with addRetrofitFailureCallback in onCreate, using the same handler instance.
        removeRetrofitFailureCallback(retrofitFailureHandler)
    }
}
