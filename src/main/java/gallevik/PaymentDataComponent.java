/*
 * Declares the component that hands out t0_2 instances and its builder, which takes an elements
 * source, a form-state source and an i1_2; AppComponentFactory.PaymentDataBuilder implements it
 * and checks only the latter two in build.
 */
package gallevik;

import androidx.lifecycle.i1_2;

import com.stripe.android.paymentsheet.paymentdatacollection.ach.t0_2;
import com.stripe.android.uicore.elements.p0_2;

import js.m_2;

@fn.k_2
public interface PaymentDataComponent {
  @js.l_2
  t0_2 getDataCollector();

  @fn.k_2.a_2
  interface Builder {
    @fn.b_2
    @js.l_2
    Builder setElementsSource(@m_2 p0_2.c_2 elementsSource);

    @fn.b_2
    @js.l_2
    Builder setFormStateSource(@js.l_2 t0_2.c_2 formStateSource);

    @js.l_2
    PaymentDataComponent build();

    @fn.b_2
    @js.l_2
    Builder setLifecycleOwner(@js.l_2 i1_2 lifecycleOwner);
  }
}
