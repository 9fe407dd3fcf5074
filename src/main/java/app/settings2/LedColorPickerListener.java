/*
 * Handles the positive button of a three-picker dialog owned by IndicationSetting. Each picker's
 * value is an index into owner.values, and the chosen codes become the GREEN, RED and BUZZER light
 * codes of the config's channel settings. The adapter is refreshed once after all three writes.
 */
package app.settings2;

import android.content.DialogInterface;
import android.widget.NumberPicker;

import app.device.DeviceSettingsActivity;
import app.mailrequest.CardSettings;
import app.reader.IndicatorState;

public final class LedColorPickerListener implements DialogInterface.OnClickListener {
	public final IndicationSetting owner;
	public final NumberPicker greenPicker;
	public final NumberPicker redPicker;
	public final NumberPicker buzzerPicker;
	public final DeviceSettingsActivity.DataChangeCallback done;

	/**
	 * The constructor only accepts a PropertyAdapter, so the cast back before refresh cannot fail.
	 */
	public LedColorPickerListener(final IndicationSetting owner, final NumberPicker greenPicker, final NumberPicker redPicker, final NumberPicker buzzerPicker, final DeviceSettingsActivity.PropertyAdapter done) {
		this.owner = owner;
		this.greenPicker = greenPicker;
		this.redPicker = redPicker;
		this.buzzerPicker = buzzerPicker;
		this.done = done;
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		final CardSettings.ChannelSettings channelSettings = this.owner.item.getConfig().getChannel();
		((IndicatorState) channelSettings).setLightCode(CardSettings.IndicationType.GREEN, this.owner.values[this.greenPicker.getValue()]);
		final CardSettings.ChannelSettings channelSettings2 = this.owner.item.getConfig().getChannel();
		((IndicatorState) channelSettings2).setLightCode(CardSettings.IndicationType.RED, this.owner.values[this.redPicker.getValue()]);
		final CardSettings.ChannelSettings channelSettings3 = this.owner.item.getConfig().getChannel();
		((IndicatorState) channelSettings3).setLightCode(CardSettings.IndicationType.BUZZER, this.owner.values[this.buzzerPicker.getValue()]);
		((DeviceSettingsActivity.PropertyAdapter) this.done).refresh();
	}
}
