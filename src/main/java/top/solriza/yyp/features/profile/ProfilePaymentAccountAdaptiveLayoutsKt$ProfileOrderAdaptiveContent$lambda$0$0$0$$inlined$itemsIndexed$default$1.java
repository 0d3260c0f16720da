package top.solriza.yyp.features.profile;

import java.util.List;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

/** Maps a grid index to the key computed from the index and the order at that index. */
public final class ProfilePaymentAccountAdaptiveLayoutsKt$ProfileOrderAdaptiveContent$lambda$0$0$0$$inlined$itemsIndexed$default$1
        implements Function1 {
    final Function2 $key;
    final List $items;

    @Override
    public Object invoke(Object index) {
        return invoke(((Number) index).intValue());
    }

    public final Object invoke(int index) {
        // The index must lie within items. The list is read at call time, so key and items must
        // describe the same list.
        return $key.invoke(index, $items.get(index));
    }

    public ProfilePaymentAccountAdaptiveLayoutsKt$ProfileOrderAdaptiveContent$lambda$0$0$0$$inlined$itemsIndexed$default$1(Function2 key,
            List items) {
        $key = key;
        $items = items;
    }
}
