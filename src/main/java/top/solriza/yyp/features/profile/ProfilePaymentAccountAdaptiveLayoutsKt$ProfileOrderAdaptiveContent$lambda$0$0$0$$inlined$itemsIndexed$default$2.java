/*
 * Turns a per-item span function into the index-based span lookup a lazy grid calls. It takes a
 * scope and an index, reads the order at that index from the captured list, and calls the span
 * function with the scope, the index and the order. The span comes back boxed, is unboxed to its
 * packed long, and is boxed again for the generic invoke.
 */
package top.solriza.yyp.features.profile;

import androidx.compose.foundation.lazy.grid.GridItemSpan;
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope;

import java.util.List;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;

/** Maps a grid index to the span computed from the index and the order at that index. */
public final class ProfilePaymentAccountAdaptiveLayoutsKt$ProfileOrderAdaptiveContent$lambda$0$0$0$$inlined$itemsIndexed$default$2
        implements Function2 {
    final Function3 $span;
    final List $items;

    @Override
    public Object invoke(Object scope, Object index) {
        // The generic entry point casts its Object arguments, and the Number cast accepts a boxed
        // Integer index.
        return GridItemSpan.box_impl(invoke___orMbw((LazyGridItemSpanScope) scope, ((Number) index).intValue()));
    }

    public final long invoke___orMbw(LazyGridItemSpanScope scope, int index) {
        return ((GridItemSpan) $span.invoke(scope, index, $items.get(index))).unbox_impl();
    }

    public ProfilePaymentAccountAdaptiveLayoutsKt$ProfileOrderAdaptiveContent$lambda$0$0$0$$inlined$itemsIndexed$default$2(Function3 span,
            List items) {
        $span = span;
        $items = items;
    }
}
