/*
 * Lists the three ways SectionAdapter can arrange each section's items.
 */
package app.sections.ui;

public enum LayoutMode {
    GRID,
    LINEAR_HORIZONTAL,
    LINEAR_VERTICAL
}
