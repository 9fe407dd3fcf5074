/*
 * Listens to credential-issuing status frames. On any progress report, it stores its own code as
 * the session stage and sets the handler's demand state chosen from that stage, so later READY
 * transitions in ReaderSession see the new stage.
 */
package app.cardreader;

import app.mailrequest.DeviceContext;
import app.mailrequest.DeviceSession;
import org.valleria.BluetoothFrame;
import util.ProductTypeUtil;

public final class IssueStateHandler implements BluetoothFrame.UpgradeListener {
    public final ReaderSession session;
    public final int stateCode;

    public IssueStateHandler(ReaderSession session, int stateCode) {
        this.session = session;
        this.stateCode = stateCode;
    }

    @Override
    public final void onProgress(BluetoothFrame task, int percent) {
        this.session.stage = this.stateCode;

        // The stage maps through ProductTypeUtil.ordinal: results 1, 2 and 3 give MASTER_ID,
        // MIFARE_CLASSIC and MIFARE_PLUS issuing states, and anything else gives READY. setState
        // is used directly, so no status task is queued.
        int mode = ProductTypeUtil.ordinal(this.session.stage);
        if (mode != 1) {
            if (mode != 2) {
                if (mode != 3) {
                    ((DeviceSession.MessageHandler) this.session.owner).setState(DeviceContext.DemandState.READY, 0);
                } else ((DeviceSession.MessageHandler) this.session.owner).setState(DeviceContext.DemandState.ISSUING_MIFARE_PLUS, 0);
            } else ((DeviceSession.MessageHandler) this.session.owner).setState(DeviceContext.DemandState.ISSUING_MIFARE_CLASSIC, 0);
        } else ((DeviceSession.MessageHandler) this.session.owner).setState(DeviceContext.DemandState.ISSUING_MASTER_ID, 0);
    }
}
