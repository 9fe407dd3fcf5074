package app.logging;

import org.koin.core.logger.Level;
import org.koin.core.logger.Logger;

/**
 * Logger fixed at the ERROR threshold.
 */
public final class ErrorLogger extends Logger {
    public ErrorLogger() {
        super(Level.ERROR);
    }

    @Override
    public final void display(Level level, String msg) {
        // The level check is kept, but neither branch records the message.
        if (this.getLevel().compareTo(level) <= 0) {
            // messages are not written anywhere, whatever the level
            level.ordinal();
        }
    }
}
