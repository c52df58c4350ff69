/*
 * Callback a fragment uses to ask its host to restore the swapped-out fragment.
 */
package dorlaren.coachwcl.mobile;

public interface SwappableFragmentListener {
    public void showSwappedOutFragment();
}
