package androidx.databinding;

/**
 * Supplies instance binding adapters to the bindings; the app has none, so it declares no getters.
 */
public interface DataBindingComponent {
}
