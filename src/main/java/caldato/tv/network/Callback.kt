/*
 * A Retrofit callback whose transport errors go to the shared failure() reporting.
 */
package caldato.tv.network

import retrofit2.Call

interface Callback<T>: retrofit2.Callback<T> {

    override fun onFailure(call: Call<T>?, t: Throwable?) {
        failure(t?.message)
    }
}
