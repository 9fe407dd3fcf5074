package app.device;

import android.content.Context;

import java.util.GregorianCalendar;
import java.util.Locale;

import org.dorbezo.acmc.R;

public final class VersionFormat {

  /**
   * Shared static instance, so it is not safe to use from several threads at once.
   */
  static public final GregorianCalendar calendar = new GregorianCalendar();

  /**
   * Вспомогательный метод для форматирования версии прибора
   * @param context контекст приложения для общения
   * @param version версия устройства в виде константы типа short
   */
  static public String formatVersion(final Context context, final short version) {
    // The high byte is the major part and the low byte is the minor part, written as two decimal
    // digits. Example: 0x010A gives "1.10". Zero shows the no-data text.
    return version == 0
        ? context.getResources().getString(R.string.title_no_data)
        : String.format(Locale.ENGLISH,"%d.%02d", version >> 8, version & 0xFF);
  }
}
