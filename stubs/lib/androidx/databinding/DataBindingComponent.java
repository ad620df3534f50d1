// Replacement of the androidx.databinding runtime (no registry serves it): the component interface
// that generated bindings receive. This app declares no binding-adapter instances, so it is empty.
package androidx.databinding;

public interface DataBindingComponent {
}
