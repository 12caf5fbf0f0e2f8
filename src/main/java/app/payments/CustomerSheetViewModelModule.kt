/*
 * Provides a factory function that builds an x2_2 for each customer argument, passing the
 * application context, customer.b() and the injected work context to u_2.
 */
package app.payments

import android.content.Context
import com.stripe.android.paymentsheet.x2_2

@fn.h_2
internal interface CustomerSheetViewModelModule {
    companion object {
        @fn.i_2
        fun provideViewModelFactory(
            appContext: Context,
            @gj.g_2 workContext: zn.j_2,
        ): (com.stripe.android.customersheet.d_2) -> x2_2 {
            return { customer ->
                com.stripe.android.paymentsheet.u_2(
                    appContext,
                    customer.b(),
                    workContext
                )
            }
        }
    }
}
