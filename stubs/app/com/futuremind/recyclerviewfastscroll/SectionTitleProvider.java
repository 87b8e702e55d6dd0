// Stand-in for SectionTitleProvider of the fast-scroll library com.futuremind.recyclerviewfastscroll,
// which no registry here serves: the interface an adapter implements to title the fast scroller's
// bubble.
package com.futuremind.recyclerviewfastscroll;

public interface SectionTitleProvider {

    /**
     * @param position The adapter position
     * @return The title shown for that position
     */
    String getSectionTitle(int position);
}
