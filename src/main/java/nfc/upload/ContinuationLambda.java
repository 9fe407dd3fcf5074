package nfc.upload;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

// Switches the owner to a write-file-continue command starting at the given byte offset.
public final class ContinuationLambda extends Lambda<Unit> implements Function1<Integer, Unit> {

public final CompositeCommand owner;

@Override
public final Unit invoke(Integer delta) {
        final int bytesToContinue = delta.intValue();

        owner.switched = true;
        owner.current = new WriteFileContinueCommand(bytesToContinue);

        return Unit.INSTANCE;
    }

public ContinuationLambda(CompositeCommand requisites) {
        super(1);
        this.owner = requisites;
    }
}
