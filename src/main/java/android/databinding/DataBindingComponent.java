package android.databinding;

/**
 * The component that the data binding library hands to every binding. The binding compiler
 * generates it with a getter per binding-adapter class that has instance methods; this app's
 * layouts use only static adapters, so it has none.
 */
public interface DataBindingComponent {
}
