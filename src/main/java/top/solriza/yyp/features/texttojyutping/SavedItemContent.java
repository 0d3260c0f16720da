/*
 * Draws the grid cell at one index as a saved item card. The boxed invoke unboxes index and flags
 * and forwards to the typed invoke, which fetches the item from items, sets the card's isSaving
 * flag when uiState's deleting uuid equals the item's uuid, and binds onOpen and onDelete to that
 * item. The two bound lambdas are held in remembered slots and rebuilt only when their callback or
 * the item instance changes.
 */
package top.solriza.yyp.features.texttojyutping;

import androidx.compose.foundation.lazy.grid.LazyGridItemScope;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function4;
import kotlin.jvm.internal.Intrinsics;

/** Grid item content that renders one saved item card with remembered open and delete actions. */
public final class SavedItemContent implements Function4 {

    final List items;

    /**
     * Read on every executed composition for its deleting uuid; only the comparison with each
     * item's uuid is used here.
     */
    final TextToJyutpingSavedListUiState uiState;

    final Function1<? super TextToJyutpingSavedItem, Unit> onOpen;

    final Function1<? super TextToJyutpingSavedItem, Unit> onDelete;

    public SavedItemContent(
            List items,
            TextToJyutpingSavedListUiState uiState,
            Function1<? super TextToJyutpingSavedItem, Unit> onOpen,
            Function1<? super TextToJyutpingSavedItem, Unit> onDelete) {
        this.items = items;
        this.uiState = uiState;
        this.onOpen = onOpen;
        this.onDelete = onDelete;
    }

    @Override
    public Object invoke(Object p1, Object p2, Object p3, Object p4) {
        // Any Number box works for index and changed; the result is always Unit.
        invoke((LazyGridItemScope) p1, ((Number) p2).intValue(), (Composer) p3, ((Number) p4).intValue());
        return Unit.INSTANCE;
    }

    public void invoke(LazyGridItemScope scope, int index, Composer composer, int changed) {
        ComposerKt.sourceInformation(composer, "CN(it)539@23988L22:LazyGridDsl.kt#7791vq");
        int dirty;
        if ((changed & 6) == 0) {
            dirty = (composer.changed(scope) ? 4 : 2) | changed;
        } else {
            dirty = changed;
        }
        // Index flags use mask 0x30: the composer adds 32 when the index changed and 16 when it
        // did not.
        if ((changed & 0x30) == 0) {
            dirty |= composer.changed(index) ? 32 : 16;
        }
        // Skipping is possible only when dirty & 0x93 is 146, e.g. 2 for an unchanged scope plus
        // 16 for an unchanged index plus a set 0x80 bit with 0x01 clear.
        if (composer.shouldExecute((dirty & 0x93) != 146, dirty & 1)) {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(-1117249557, dirty, -1,
                        "androidx.compose.foundation.lazy.grid.items.<anonymous> (LazyGridDsl.kt:539)");
            }
            // An out-of-range index throws here, and any element that is not a
            // TextToJyutpingSavedItem fails the cast.
            final TextToJyutpingSavedItem item = (TextToJyutpingSavedItem) items.get(index);
            composer.startReplaceGroup(-2112105737);
            ComposerKt.sourceInformation(composer,
                    "CN(item)*77@3529L16,78@3574L18,74@3392L215:TextToJyutpingAdaptiveLists.kt#2rg8xt");
            // Intrinsics.areEqual treats two nulls as equal, so a null deleting uuid matches only
            // an item whose uuid is null.
            boolean isSaving = Intrinsics.areEqual(uiState.getDeletingUuid(), item.getUuid());
            ComposerKt.sourceInformationMarkerStart(composer, -899412251,
                    "CC(remember):TextToJyutpingAdaptiveLists.kt#9igjgp");
            boolean openInvalid = composer.changed(onOpen) | composer.changedInstance(item);
            Object rememberedOpen = composer.rememberedValue();
            if (openInvalid || rememberedOpen == Composer.Companion.getEmpty()) {
                rememberedOpen = (Function0<Unit>) () -> {
                    onOpen.invoke(item);
                    return Unit.INSTANCE;
                };
                composer.updateRememberedValue(rememberedOpen);
            }
            Function0 openAction = (Function0) rememberedOpen;
            ComposerKt.sourceInformationMarkerEnd(composer);
            ComposerKt.sourceInformationMarkerStart(composer, -899410809,
                    "CC(remember):TextToJyutpingAdaptiveLists.kt#9igjgp");
            // changedInstance compares the item by identity, so an equal but new item object still
            // rebuilds the lambda.
            boolean deleteInvalid = composer.changed(onDelete) | composer.changedInstance(item);
            Object rememberedDelete = composer.rememberedValue();
            if (deleteInvalid || rememberedDelete == Composer.Companion.getEmpty()) {
                rememberedDelete = (Function0<Unit>) () -> {
                    onDelete.invoke(item);
                    return Unit.INSTANCE;
                };
                composer.updateRememberedValue(rememberedDelete);
            }
            Function0 deleteAction = (Function0) rememberedDelete;
            ComposerKt.sourceInformationMarkerEnd(composer);
            TextToJyutpingAdaptiveListsKt.SavedAdaptiveCard(item, isSaving, openAction, deleteAction, composer,
                    TextToJyutpingSavedItem.$stable);
            composer.endReplaceGroup();
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }
            return;
        }
        composer.skipToGroupEnd();
    }
}
