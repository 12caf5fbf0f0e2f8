/*
 * Builds the application-level object graph by hand. create() returns an ApplicationBuilder, whose
 * build() runs s_2.a on the stored Application and then constructs AppComponentImpl with a fresh
 * e_2 module. AppComponentImpl wires its providers in initialize, and its builder provider hands
 * out a new PaymentDataBuilder bound to the same AppComponentImpl on every get. That builder
 * collects per-screen inputs and yields a PaymentDataCollectorImpl, which draws the Application
 * and the payment configuration provider from its parent.
 */
package gallevik;

import android.app.Application;
import android.content.Context;

import androidx.lifecycle.i1_2;

import com.stripe.android.e0_2;
import com.stripe.android.paymentsheet.paymentdatacollection.ach.t0_2;
import com.stripe.android.uicore.elements.p0_2;

import hn.s_2;
import hn.t_2;
import gallevik.e_2;

///
/// Creates the configured instance of [AppComponent].
///
@hn.e_2
public final class AppComponentFactory {
  ///
  /// Creates the configured instance of [AppComponent.Builder].
  ///
  public static AppComponent.Builder create() {
    return new ApplicationBuilder();
  }

  public static final class ApplicationBuilder implements AppComponent.Builder {
    public Application application;

    @Override
    public ApplicationBuilder setApplication(Application application) {
      this.application = s_2.b(application);
      return this;
    }

    @Override
    public AppComponent build() {
      s_2.a(application, Application.class);
      return new AppComponentImpl(new e_2(), application);
    }
  }

  public static final class AppComponentImpl implements AppComponent {
    public final AppComponentImpl selfRef = this;

    public final Application application;

    public t_2<e0_2> paymentConfigProvider;

    public t_2<PaymentDataComponent.Builder> builderProvider;

    public t_2<Application> applicationProvider;

    public t_2<Context> contextProvider;

    public AppComponentImpl(e_2 module, Application application) {
      this.application = application;
      initialize(module, application);
    }

    @Override
    public nn.c_2<PaymentDataComponent.Builder> getBuilderProvider() {
      return builderProvider;
    }

    @SuppressWarnings("unchecked")
    public final void initialize(final e_2 module, final Application application) {
      this.builderProvider = new t_2<PaymentDataComponent.Builder>() {
        @Override
        public PaymentDataComponent.Builder get() {
          return new PaymentDataBuilder(selfRef);
        }
      };
      this.applicationProvider = hn.l_2.a(application);
      // Order matters: ContextFactory.create stores the provider reference it receives, so
      // applicationProvider must be assigned before this line, and contextProvider before the
      // next, or the factories would keep null.
      this.contextProvider = ContextFactory.create(module, applicationProvider);
      this.paymentConfigProvider = PaymentConfigFactory.create(module, contextProvider);
    }
  }

  public static final class PaymentDataBuilder implements PaymentDataComponent.Builder {
    public final AppComponentImpl component;

    public t0_2.c_2 formStateSource;

    public i1_2 dataCollectorSource;

    public p0_2.c_2 elementsSource;

    public PaymentDataBuilder(AppComponentImpl component) {
      this.component = component;
    }

    @Override
    public PaymentDataBuilder setElementsSource(p0_2.c_2 elementsSource) {
      // elementsSource skips s_2.b and is not checked in build, so it stays null when this setter
      // is never called.
      this.elementsSource = elementsSource;
      return this;
    }

    @Override
    public PaymentDataBuilder setFormStateSource(t0_2.c_2 formStateSource) {
      this.formStateSource = s_2.b(formStateSource);
      return this;
    }

    @Override
    public PaymentDataBuilder setLifecycleOwner(i1_2 dataCollectorSource) {
      // The i1_2 given to setLifecycleOwner is stored in a field named dataCollectorSource; build
      // passes it on as the impl's lifecycleOwner.
      this.dataCollectorSource = s_2.b(dataCollectorSource);
      return this;
    }

    @Override
    public PaymentDataComponent build() {
      s_2.a(dataCollectorSource, i1_2.class);
      s_2.a(formStateSource, t0_2.c_2.class);
      // Positions, not names, decide the mapping: formStateSource becomes the impl's
      // dataCollectorSource, and this builder's dataCollectorSource becomes its lifecycleOwner.
      return new PaymentDataCollectorImpl(component, dataCollectorSource, formStateSource, elementsSource);
    }
  }

  public static final class PaymentDataCollectorImpl implements PaymentDataComponent {
    public final AppComponentImpl parent;

    public final PaymentDataCollectorImpl selfRef = this;

    public final t0_2.c_2 dataCollectorSource;

    public final i1_2 lifecycleOwner;

    public final p0_2.c_2 elementsSource;

    public PaymentDataCollectorImpl(AppComponentImpl parent,
        i1_2 lifecycleOwner, t0_2.c_2 dataCollectorSource, p0_2.c_2 elementsSource) {
      this.parent = parent;
      this.dataCollectorSource = dataCollectorSource;
      this.lifecycleOwner = lifecycleOwner;
      this.elementsSource = elementsSource;
    }

    @Override
    public t0_2 getDataCollector() {
      // Each call creates a new t0_2 and passes the paymentConfigProvider itself rather than a
      // PaymentConfiguration, so no configuration is resolved here.
      return new t0_2(dataCollectorSource, parent.application,
          parent.paymentConfigProvider, lifecycleOwner, elementsSource);
    }
  }
}
