package androidx.databinding;

/**
 * The application's binding component, which the data-binding runtime refers to by this name. The
 * module's layouts use no instance binding adapters, so it has no members.
 */
public interface DataBindingComponent {
}
