/*
 * Supplies payment configuration, key and account lookups, a clock, a logging flag and a
 * product-usage set. It also declares abstract methods that map one repository or executor type to
 * another. The key and account suppliers read the configuration lazily, on every call, rather than
 * capturing it once.
 */
package app.payments

import android.content.Context
import com.stripe.android.networking.PaymentAnalyticsRequestFactory
import com.stripe.android.paymentsheet.repositories.c_2
import java.util.Calendar

@fn.h_2
internal interface PaymentSheetModule {
    companion object {
        @fn.i_2
        fun providePaymentConfiguration(
            appContext: Context,
        ): com.stripe.android.e0_2 = com.stripe.android.e0_2.c.b(appContext)

        @fn.i_2
        @nn.b_2("publishableKey")
        fun providePublishableKey(
            paymentConfiguration: nn.c_2<com.stripe.android.e0_2>,
        ): no.a_2<String> {
            // paymentConfiguration.get() is called inside the lambda, so each invocation reads the
            // configuration at that moment.
            return no.a_2 { paymentConfiguration.get().q() }
        }

        @fn.i_2
        @nn.b_2("stripeAccountId")
        fun provideStripeAccountId(
            paymentConfiguration: nn.c_2<com.stripe.android.e0_2>,
        ): no.a_2<String?> {
            return no.a_2 { paymentConfiguration.get().s() }
        }

        @fn.i_2
        fun provideClock(): no.a_2<Long> {
            // Each invocation returns the current wall-clock time in milliseconds, not the time
            // the supplier was created.
            return no.a_2 { Calendar.getInstance().timeInMillis }
        }

        @fn.i_2
        @nn.b_2("enableLogging")
        fun provideLoggingEnabled(): Boolean {
            // Returns a fixed false, so the flag cannot be turned on at runtime through this
            // provider.
            return false
        }

        @fn.i_2
        @nn.b_2("productUsage")
        fun provideProductUsage(): Set<String> = setOf("CustomerSheet")
    }

    @fn.a_2
    fun provideRepository(repository: kl.j_2): kl.i_2

    @fn.a_2
    fun provideCustomerRepository(repository: com.stripe.android.paymentsheet.repositories.a_2): c_2

    @fn.a_2
    fun provideAnalyticsRequestExecutor(
        analyticsRequestExecutor: PaymentAnalyticsRequestFactory,
    ): com.stripe.android.core.networking.f_2
}
