package androidx.databinding;

/**
 * The app's binding component, which data binding generates for each app: it hands instance
 * binding adapters to the bindings. The app's adapters are all static, so it declares none.
 */
public interface DataBindingComponent {
}
