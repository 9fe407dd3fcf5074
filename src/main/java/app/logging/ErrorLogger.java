package app.logging;

import app.logger.LogLevel;
import app.logger.Logger;

/**
 * Logger fixed at the ERROR threshold.
 */
public final class ErrorLogger extends Logger {
    public ErrorLogger() {
        super(LogLevel.ERROR);
    }

    @Override
    public final void log(String msg, LogLevel level) {
        // The level check is kept, but neither branch records the message.
        if (this.level.compareTo(level) <= 0) {
            // messages are not written anywhere, whatever the level
            level.ordinal();
        }
    }
}
