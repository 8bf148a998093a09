package generated;

/** Ids of the bindable variables the app's bindings use; 0 stands for all of them. */
public class BR {
    public static final int _all = 0;

    public static final int item = 1;

    public static final int videoPresenter = 2;

    public static final int viewModel = 3;

    public static final int eventHandler = 4;

    public static final int dialogData = 5;
}
