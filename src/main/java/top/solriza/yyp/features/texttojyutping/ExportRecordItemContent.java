/*
 * Draws the grid cell at one index as an export record card. The boxed invoke unboxes its
 * arguments and calls the typed invoke, which fetches the record from items, flags it as sharing
 * when its uuid equals sharingRecordUuid, and wraps onOpen and onShare in lambdas bound to that
 * record. Both lambdas live in the composer's remembered slots and are rebuilt only when their
 * callback or the record instance changes, so the card gets the same actions across
 * recompositions.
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

/** Grid item content that renders one export record card with remembered open and share actions. */
public final class ExportRecordItemContent implements Function4 {

    /**
     * Read by position only; the element at each rendered index must be a
     * TextToJyutpingExportRecord.
     */
    final List items;

    final String sharingRecordUuid;

    final Function1<? super TextToJyutpingExportRecord, Unit> onOpen;

    final Function1<? super TextToJyutpingExportRecord, Unit> onShare;

    public ExportRecordItemContent(
            List items,
            String sharingRecordUuid,
            Function1<? super TextToJyutpingExportRecord, Unit> onOpen,
            Function1<? super TextToJyutpingExportRecord, Unit> onShare) {
        this.items = items;
        this.sharingRecordUuid = sharingRecordUuid;
        this.onOpen = onOpen;
        this.onShare = onShare;
    }

    @Override
    public Object invoke(Object p1, Object p2, Object p3, Object p4) {
        invoke((LazyGridItemScope) p1, ((Number) p2).intValue(), (Composer) p3, ((Number) p4).intValue());
        return Unit.INSTANCE;
    }

    /**
     * changed carries the caller's flags; dirty adds the composer's own verdicts for scope and
     * index.
     */
    public void invoke(LazyGridItemScope scope, int index, Composer composer, int changed) {
        ComposerKt.sourceInformation(composer, "CN(it)539@23988L22:LazyGridDsl.kt#7791vq");
        int dirty;
        // With no scope flag in changed (changed & 6 is 0) the composer is asked: 4 if the scope
        // changed, 2 if not.
        if ((changed & 6) == 0) {
            dirty = (composer.changed(scope) ? 4 : 2) | changed;
        } else {
            dirty = changed;
        }
        if ((changed & 0x30) == 0) {
            dirty |= composer.changed(index) ? 32 : 16;
        }
        // The masked value is 146 only when bits 0x02, 0x10 and 0x80 are set and 0x01 is clear,
        // for example unchanged scope (2) and index (16); only then may the body be skipped.
        if (composer.shouldExecute((dirty & 0x93) != 146, dirty & 1)) {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(-1117249557, dirty, -1,
                        "androidx.compose.foundation.lazy.grid.items.<anonymous> (LazyGridDsl.kt:539)");
            }
            final TextToJyutpingExportRecord record = (TextToJyutpingExportRecord) items.get(index);
            composer.startReplaceGroup(-184008642);
            ComposerKt.sourceInformation(composer,
                    "CN(record)*362@13966L18,363@14012L19,359@13822L224:TextToJyutpingAdaptiveLists.kt#2rg8xt");
            boolean isSharing = Intrinsics.areEqual(sharingRecordUuid, record.getUuid());
            ComposerKt.sourceInformationMarkerStart(composer, -283026025,
                    "CC(remember):TextToJyutpingAdaptiveLists.kt#9igjgp");
            // The single | runs both checks each pass so the composer's slots line up on every
            // recomposition.
            boolean openInvalid = composer.changed(onOpen) | composer.changedInstance(record);
            Object rememberedOpen = composer.rememberedValue();
            if (openInvalid || rememberedOpen == Composer.Companion.getEmpty()) {
                rememberedOpen = (Function0<Unit>) () -> {
                    onOpen.invoke(record);
                    return Unit.INSTANCE;
                };
                composer.updateRememberedValue(rememberedOpen);
            }
            Function0 openAction = (Function0) rememberedOpen;
            ComposerKt.sourceInformationMarkerEnd(composer);
            // Remembered values come back in call order, so this block must stay after the open
            // block.
            ComposerKt.sourceInformationMarkerStart(composer, -283024552,
                    "CC(remember):TextToJyutpingAdaptiveLists.kt#9igjgp");
            boolean shareInvalid = composer.changed(onShare) | composer.changedInstance(record);
            Object rememberedShare = composer.rememberedValue();
            if (shareInvalid || rememberedShare == Composer.Companion.getEmpty()) {
                rememberedShare = (Function0<Unit>) () -> {
                    onShare.invoke(record);
                    return Unit.INSTANCE;
                };
                composer.updateRememberedValue(rememberedShare);
            }
            Function0 shareAction = (Function0) rememberedShare;
            ComposerKt.sourceInformationMarkerEnd(composer);
            TextToJyutpingAdaptiveListsKt.ExportRecordAdaptiveCard(record, isSharing, openAction, shareAction, composer,
                    TextToJyutpingExportRecord.$stable);
            composer.endReplaceGroup();
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }
            return;
        }
        // Skipping keeps the card already composed for this cell.
        composer.skipToGroupEnd();
    }
}
