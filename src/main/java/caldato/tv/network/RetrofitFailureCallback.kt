/*
 * A listener for request failures, split into no network and other errors.
 */
package caldato.tv.network

interface RetrofitFailureCallback {

    fun networkUnavailable()
    fun failed(error: String)
}
