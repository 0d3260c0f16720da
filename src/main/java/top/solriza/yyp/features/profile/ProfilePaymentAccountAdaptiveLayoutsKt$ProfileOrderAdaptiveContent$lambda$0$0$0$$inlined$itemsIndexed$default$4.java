/*
 * Draws one order row in a lazy grid. invoke reads the order at the given index, keeps a copy
 * action in the composer's remembered slot, and passes both to ProfileOrderRow with the literal
 * flags false and true. The changed bitmask decides whether the body runs; if the scope and index
 * are known to be unchanged, skipToGroupEnd reuses the last output. The copy callback is captured
 * at construction and shared by every row.
 */
package top.solriza.yyp.features.profile;

import androidx.compose.foundation.lazy.grid.LazyGridItemScope;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function4;

/** Composable item content: renders one order row with a remembered copy action. */
public final class ProfilePaymentAccountAdaptiveLayoutsKt$ProfileOrderAdaptiveContent$lambda$0$0$0$$inlined$itemsIndexed$default$4
        implements Function4 {
    final List $items;
    final Function1 $onCopy$inlined;

    @Override
    public Object invoke(Object scope, Object index, Object composer, Object changed) {
        invoke((LazyGridItemScope) scope, ((Number) index).intValue(), (Composer) composer, ((Number) changed).intValue());
        return Unit.INSTANCE;
    }

    public final void invoke(LazyGridItemScope scope, int index, Composer composer, int changed) {
        ComposerKt.sourceInformation(composer, "CN(it)576@25926L26:LazyGridDsl.kt#7791vq");
        int dirty;
        // When the caller sends no state for the scope (bits 0x6 clear), the composer is asked: 4
        // means changed and 2 means the same.
        if ((changed & 6) == 0) {
            dirty = (composer.changed(scope) ? 4 : 2) | changed;
        } else {
            dirty = changed;
        }
        // The index uses bits 0x30 in the same way: 32 means changed and 16 means the same.
        if ((changed & 0x30) == 0) {
            dirty |= composer.changed(index) ? 32 : 16;
        }
        // For example, 2 from the scope, 16 from the index and 128 already in changed give 146
        // under the mask, so the body may be skipped; any other result runs it. Bit 0 is passed as
        // the second argument.
        if (composer.shouldExecute((dirty & 0x93) != 146, dirty & 1)) {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(-1942245546, dirty, -1,
                        "androidx.compose.foundation.lazy.grid.itemsIndexed.<anonymous> (LazyGridDsl.kt:576)");
            }
            MembershipOrderItem item = (MembershipOrderItem) $items.get(index);
            // This replace group must close with endReplaceGroup before the return, or the
            // composer's group structure goes out of balance.
            composer.startReplaceGroup(-1128343086);
            ComposerKt.sourceInformation(composer,
                    "CN(item)*232@9208L16,228@9018L233:ProfilePaymentAccountAdaptiveLayouts.kt#iyk68g");
            ComposerKt.sourceInformationMarkerStart(composer, 1210533688,
                    "CC(remember):ProfilePaymentAccountAdaptiveLayouts.kt#9igjgp");
            // The lambda is rebuilt only when the callback or the item instance changes, or when
            // nothing is stored yet, so the row otherwise gets the same Function0 on each
            // recomposition.
            boolean invalid = composer.changed($onCopy$inlined) | composer.changedInstance(item);
            Object remembered = composer.rememberedValue();
            if (invalid || remembered == Composer.Companion.getEmpty()) {
                remembered = (Function0) new ProfilePaymentAccountAdaptiveLayoutsKt$ProfileOrderAdaptiveContent$1$1$1$7$1$1($onCopy$inlined,
                        item);
                composer.updateRememberedValue(remembered);
            }
            Function0 onCopyItem = (Function0) remembered;
            ComposerKt.sourceInformationMarkerEnd(composer);
            ProfilePaymentAccountAdaptiveLayoutsKt.ProfileOrderRow(item, false, true, onCopyItem, composer,
                    MembershipOrderItem.$stable | 0x1b0, 0);
            composer.endReplaceGroup();
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }
            return;
        }
        // This is reached only when the check above allows skipping, and the row keeps its
        // previous composition.
        composer.skipToGroupEnd();
    }

    public ProfilePaymentAccountAdaptiveLayoutsKt$ProfileOrderAdaptiveContent$lambda$0$0$0$$inlined$itemsIndexed$default$4(List items,
            Function1 onCopy) {
        $items = items;
        $onCopy$inlined = onCopy;
    }
}
