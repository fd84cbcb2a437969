/*
 * On any request failure it hides the activity's progress indicator, and when the network is
 * unreachable it also tells the activity's navigation.
 */
package caldato.tv.network

import caldato.tv.BaseActivity
import caldato.tv.extensions.hideProgress

class RetrofitFailureHandler(val activity: BaseActivity): RetrofitFailureCallback {

    override fun networkUnavailable() {
        activity.hideProgress()
        activity.navigation.networkUnavailable()
    }

    override fun failed(error: String) {
        activity.hideProgress()
    }
}
