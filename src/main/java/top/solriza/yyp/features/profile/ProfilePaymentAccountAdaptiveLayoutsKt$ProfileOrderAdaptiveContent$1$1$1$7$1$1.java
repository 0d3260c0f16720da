/*
 * Wraps the copy action of one order row as a no-argument function. invoke runs invoke_2, which
 * passes the captured order to the captured callback, and then returns Unit. Both values are fixed
 * at construction, so a changed callback or item needs a new instance.
 */
package top.solriza.yyp.features.profile;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

/** Copy action for a single order row; forwards the row's order to the copy callback. */
final class ProfilePaymentAccountAdaptiveLayoutsKt$ProfileOrderAdaptiveContent$1$1$1$7$1$1 implements Function0 {
    final Function1<MembershipOrderItem, Unit> $onCopy;
    final MembershipOrderItem $item;

    @Override
    public Object invoke() {
        invoke_2();
        return Unit.INSTANCE;
    }

    public final void invoke_2() {
        $onCopy.invoke($item);
    }

    ProfilePaymentAccountAdaptiveLayoutsKt$ProfileOrderAdaptiveContent$1$1$1$7$1$1(Function1<? super MembershipOrderItem, Unit> onCopy,
            MembershipOrderItem item) {
        // The cast narrows the wildcard parameter type so the callback can be stored and invoked
        // with a MembershipOrderItem.
        $onCopy = (Function1<MembershipOrderItem, Unit>) onCopy;
        $item = item;
    }
}
