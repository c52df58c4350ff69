/*
 * Callback the host implements to bring a swapped-out panel back into view.
 */
package dorlaren.coachwcl.mobile.fragment;

public interface SwappedFragmentListener {
    void fragmentSwappedBackIn();
}
