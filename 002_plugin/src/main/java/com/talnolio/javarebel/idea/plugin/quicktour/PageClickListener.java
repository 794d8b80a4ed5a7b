/*
 * Callback through which IndexPanel reports that a page's label was clicked.
 */
package com.talnolio.javarebel.idea.plugin.quicktour;

import com.talnolio.javarebel.idea.plugin.quicktour.page.Page;

public interface PageClickListener {

  void onClick(Page page);

}
