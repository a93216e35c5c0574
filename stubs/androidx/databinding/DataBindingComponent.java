// Stand-in for the data-binding runtime (androidx.databinding:databinding-runtime): the component
// handed to binding classes; this app declares no binding adapters, so it has no getters.
package androidx.databinding;

public interface DataBindingComponent {
}
