/*
 * Keeps the source positions that pass the filter and answers size and element lookups through
 * them, so the view matches the source only as of the last refresh. The constructor and setFilter
 * both rebuild the list; a change to the source shows only after refresh is called.
 */
package app.ui;

import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractListModel;
import javax.swing.ListModel;

/**
 * Фильтрованное представление другого списка (форсунки, насосы).
 * Без фильтра показывает все элементы; после изменений исходного списка или фильтра вызывается refresh().
 */
public class FilteredInjectorModel extends AbstractListModel<Object> {

    public interface InjectorFilter {
        boolean accept(Object element);
    }

    private final ListModel<?> source;
    /**
     * Source indices of accepted elements, in source order. For source [a, b, c] with only b
     * rejected this holds [0, 2], and getElementAt(1) returns c.
     */
    private final List<Integer> indexes = new ArrayList<>();
    private InjectorFilter filter;

    public FilteredInjectorModel(ListModel<?> source) {
        this.source = source;
        refresh();
    }

    public void setFilter(InjectorFilter filter) {
        this.filter = filter;
        refresh();
    }

    public void refresh() {
        indexes.clear();
        for (int i = 0; i < source.getSize(); i++) {
            if (filter == null || filter.accept(source.getElementAt(i))) {
                indexes.add(i);
            }
        }
        // The whole range is reported as changed; for an empty result the range is 0..0.
        fireContentsChanged(this, 0, Math.max(0, getSize() - 1));
    }

    @Override
    public int getSize() {
        return indexes.size();
    }

    @Override
    public Object getElementAt(int index) {
        return source.getElementAt(indexes.get(index));
    }
}
