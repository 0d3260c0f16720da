/*
 * Supplies the grid content type for each order row, and that type is null for every index, so all
 * rows share one type.
 */
package top.solriza.yyp.features.profile;

import java.util.List;

import kotlin.jvm.functions.Function1;

/** Content type provider: every order row shares the default (null) content type. */
public final class ProfilePaymentAccountAdaptiveLayoutsKt$ProfileOrderAdaptiveContent$lambda$0$0$0$$inlined$itemsIndexed$default$3
        implements Function1 {
    final List $items;

    @Override
    public Object invoke(Object index) {
        return invoke(((Number) index).intValue());
    }

    public final Object invoke(int index) {
        // The list is still read at the index, so an index past the end fails here just as it does
        // in the key and item lookups.
        $items.get(index);
        return null;
    }

    public ProfilePaymentAccountAdaptiveLayoutsKt$ProfileOrderAdaptiveContent$lambda$0$0$0$$inlined$itemsIndexed$default$3(List items) {
        $items = items;
    }
}
