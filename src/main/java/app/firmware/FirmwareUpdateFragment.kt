/*
 * Shows a dialog that lists firmware updates, lets the user open one and confirm it, and publishes
 * the confirmed choice to other code. The list comes from the "FOUND_UPDATES_KEY" argument,
 * decoded through SharedHolder. If that gives nothing, the list is requested from the injected API
 * on an IO thread with a five second timeout, and the result goes to handler objects on the main
 * thread. Three Compose state fields drive the UI: an error outranks everything, no selection
 * shows the list, and a selection shows its details. Requests live in a CompositeDisposable that
 * is cleared in onStop and disposed in onDestroy.
 */
package app.firmware

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.outlined.Close
import androidx.compose.material.icons.outlined.Error
import androidx.compose.material.icons.outlined.SystemUpdateAlt
import androidx.compose.material.icons.rounded.SystemUpdateAlt
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.fragment.app.DialogFragment

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.kotlin.addTo
import io.reactivex.rxjava3.kotlin.subscribeBy
import io.reactivex.rxjava3.schedulers.Schedulers
import io.reactivex.rxjava3.subjects.PublishSubject
import io.reactivex.rxjava3.subjects.Subject

import java.util.concurrent.TimeUnit

import org.dorbezo.acmc.R
import org.koin.android.ext.android.inject
import org.model.firmware.FirmwareInfo

import app.util.bytes.LocaleDefaults
import app.util.bytes.SharedHolder
import app.mailrequest.DeviceSession
import firmware.api.FirmwareApiFactory
import text.Strings

class FirmwareUpdateFragment : DialogFragment() {

    /**
     * Null means the list is still loading, and the list screen shows a spinner for it; an empty
     * list means no updates. The size also decides whether the detail screen offers a back arrow.
     */
    val infosState = mutableStateOf<List<FirmwareInfo>?>(null)

    /**
     * A non-null value switches the content to the detail screen. It is set by a list click or
     * automatically when exactly one update exists, and reset to null by back or cancel.
     */
    val selectedInfo = mutableStateOf<FirmwareInfo?>(null)

    /**
     * When non-null, this is rendered in place of every other screen; a blank string is replaced
     * by the generic failure title before rendering.
     */
    val errorMessage = mutableStateOf<String?>(null)

    private val disposables = CompositeDisposable()

    /**
     * inject is lazy, so Koin resolves the factory only on the first .value, which happens only
     * when no updates were passed in the arguments.
     */
    private val serviceLazy = inject<FirmwareApiFactory>()

    /**
     * The dialog window exists by onResume, so its layout params can be changed here to fill the
     * width and wrap the content height.
     */
    override fun onResume() {
        super.onResume()
        // change fragment size
        dialog?.apply {
            val params =
                window?.attributes
            params?.width = WindowManager.LayoutParams.MATCH_PARENT
            params?.height = WindowManager.LayoutParams.WRAP_CONTENT
            window?.attributes = params as WindowManager.LayoutParams
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        // A missing argument still reaches decode, as the text "null" produced by toString(); any
        // exception thrown by decode gives null, which sends the fragment to the network request.
        val available: Array<FirmwareInfo>? = try {
            SharedHolder.shared.decode(arguments?.getString("FOUND_UPDATES_KEY").toString())
        } catch (ex: Exception) {
            ex.message
            null
        }

        if (available != null) {
            infosState.value = available.toList()// set state with all available updates

            // With one update the list is skipped: for example, one entry opens the detail screen,
            // and because the size is 1 it shows no back arrow.
            if (available.count() == 1) {
                selectedInfo.value = available.first()
            }

        } else {
            val session = DeviceSession.SessionHolder.INSTANCE.connection
            // Without a session the request still goes out, with an empty device type and a
            // firmware version of -1.
            val deviceId = session?.deviceType?.takeIf { it != 0 }?.let { Strings.deviceTypeName(it) } ?: ""
            val year: Short = session?.version ?: (-1).toShort()

            // Both handlers receive this fragment; the success path also gets the failure handler
            // so it can report a response it cannot use.
            val next = FirmwareListLoadedHandler(this@FirmwareUpdateFragment)

            val failure = ErrorMessageHandler(this@FirmwareUpdateFragment)

            // The request is subscribed on the IO scheduler and errors if no result arrives within
            // 5 seconds, and callbacks are moved to the main thread. The subscription joins
            // disposables, so onStop cancels a request still in flight.
            serviceLazy.value.provideApi().getAvailableUpgrades(deviceId, year, LocaleDefaults.defaultLocale.language)
                .subscribeOn(Schedulers.io())
                .timeout(5, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(onError = FailureHandler(failure), onSuccess = ResponseHandler(this, next, failure))
                .addTo(disposables)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return ComposeView(requireContext()).apply {
            // Reading the three state values inside setContent makes any later change to them
            // recompose this content.
            setContent {
                val firmwareInfo = selectedInfo.value
                val error = errorMessage.value
                val updates = infosState.value
                // Order matters: with both an error and a selection set, only the error screen is
                // shown.
                when {
                    error != null -> {
                        val message =
                            if (error.isBlank()) stringResource(R.string.title_action_failed) else error
                        RenderUpdateStatus(message)
                    }

                    firmwareInfo == null -> {
                        FirmwareListScreen(infos = updates)
                    }

                    else -> {
                        // The back arrow is offered only when more than one update exists, since
                        // back returns to the list by clearing the selection.
                        FirmwareInfoScreen(firmwareInfo, (updates?.size ?: 0) > 1)
                    }
                }
            }
        }
    }

    override fun onStop() {
        // clear() cancels the current subscriptions but leaves the container usable for new ones.
        disposables.clear()
        super.onStop()
    }

    override fun onDestroy() {
        // dispose() is final; anything added afterwards is disposed immediately.
        disposables.dispose()
        super.onDestroy()
    }


    /**
     * Error view: it always shows the failure title and icon, adds the message below only when it
     * is not blank, and offers only a button that closes the dialog.
     */
    @Composable
    private fun RenderUpdateStatus(message: String) {
        Column(
            Modifier.fillMaxWidth()
                .fillMaxHeight()
                .padding(16.dp),
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = stringResource(R.string.title_action_failed),
                modifier = Modifier.fillMaxWidth(),
                fontSize = 20.sp,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center
            )
            Spacer(modifier = Modifier.height(16.dp))
            Icon(
                Icons.Outlined.Error,
                contentDescription = "Error icon",
                modifier = Modifier.size(64.dp),
                tint = Color.Red
            )
            if (message.isNotBlank()) {
                Spacer(modifier = Modifier.height(16.dp))
                Text(text = message, modifier = Modifier.fillMaxWidth(), fontSize = 16.sp, fontWeight = FontWeight.Bold)
            }
            Spacer(modifier = Modifier.height(16.dp))
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.End
            ) {
                OutlinedButton(
                    onClick = { this@FirmwareUpdateFragment.dismiss() },
                    modifier = Modifier,
                    content = cancelButtonLambda,
                )
            }
        }
    }

    @Composable
    private fun FirmwareInfoScreen(firmwareInfo: FirmwareInfo, showBack: Boolean) {
        Column(
            modifier = Modifier.fillMaxWidth()
                .fillMaxHeight()
                .padding(16.dp),
            horizontalAlignment = Alignment.Start
        ) {
            if (showBack) {
                // The back button and the centered title share a Box, so the arrow overlays the
                // start of the full-width title.
                Box(contentAlignment = Alignment.CenterStart) {
                    IconButton(
                        onClick = { selectedInfo.value = null },
                        content = backIconLambda
                    )
                    Text(
                        text = stringResource(R.string.title_version) + ": " + firmwareInfo.getVersionForDisplay(),
                        modifier = Modifier.fillMaxWidth(),
                        fontSize = 20.sp,
                        fontWeight = FontWeight.Bold,
                        textAlign = TextAlign.Center
                    )
                }
            } else {
                Text(
                    text = stringResource(R.string.title_available_update),
                    modifier = Modifier.fillMaxWidth(),
                    fontSize = 20.sp,
                    fontWeight = FontWeight.Bold,
                    textAlign = TextAlign.Center
                )
                Spacer(modifier = Modifier.height(16.dp))
                Text(
                    text = stringResource(R.string.title_version) + ": " + firmwareInfo.getVersionForDisplay(),
                    modifier = Modifier.fillMaxWidth(),
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Bold
                )
            }
            Spacer(modifier = Modifier.height(16.dp))
            // weight(1f) gives the details the remaining height, keeping the buttons below at the
            // bottom of the dialog.
            LazyColumn(
                modifier = Modifier.fillMaxWidth().weight(1f)
            ) {
                item {
                    Spacer(modifier = Modifier.height(8.dp))
                    // The primary download URL wins, and download_url_gh is used only when it is
                    // null or empty. remember has no key, so the choice is kept while this item
                    // stays composed.
                    val list = remember { when {
                        !firmwareInfo.download_url.isNullOrEmpty() -> firmwareInfo.download_url
                        !firmwareInfo.download_url_gh.isNullOrEmpty() -> firmwareInfo.download_url_gh
                        else -> null
                        }
                    }
                    // Release and comment text appear only when some URL exists, and the code then
                    // requires both to be non-null: !! throws if either is null.
                    if (list.isNullOrEmpty()) {
                        Text(stringResource(id = R.string.title_mobile_sync_download_not_found))
                    } else {
                        Text(text = firmwareInfo.release!!, fontSize = 14.sp)
                        Spacer(modifier = Modifier.height(8.dp))
                        Text(text = firmwareInfo.comment!!, fontSize = 16.sp)
                    }
                    Spacer(modifier = Modifier.height(8.dp))
                }
            }
            Spacer(modifier = Modifier.height(32.dp))
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.SpaceBetween
            ) {
                // The confirmed update is emitted before the dialog closes; a PublishSubject
                // delivers it only to observers subscribed at that moment.
                OutlinedButton(
                    onClick = {
                        sharedSubject.onNext(firmwareInfo)
                        this@FirmwareUpdateFragment.dismiss()
                    },
                    modifier = Modifier,
                    content = updateButtonLambda,
                )
                // Cancel here returns to the list by clearing the selection instead of closing the
                // dialog.
                OutlinedButton(
                    onClick = { selectedInfo.value = null },
                    modifier = Modifier,
                    content = cancelButtonLambda,
                )
            }
        }
    }

    /**
     * List view: it shows a spinner, a message that the latest firmware is installed, or one
     * clickable row per update, depending on the list state.
     */
    @Composable
    private fun FirmwareListScreen(infos: List<FirmwareInfo>?) {
        Column(
            modifier = Modifier.fillMaxWidth()
                .fillMaxHeight()
                .padding(16.dp),
            horizontalAlignment = Alignment.Start
        ) {
            Text(text = stringResource(R.string.title_available_updates), fontSize = 20.sp, fontWeight = FontWeight.Bold)
            Spacer(modifier = Modifier.height(16.dp))
            if (infos == null) {
                CircularProgressIndicator(color = Color.Black)
            } else if (infos.isEmpty()) {
                Text(stringResource(R.string.title_latest_firmware_installed), fontSize = 16.sp)
            } else {
                LazyColumn(
                    modifier = Modifier.fillMaxWidth().weight(1f)
                ) {
                    items(infos) {
                        // Clicking a row stores that update as the selection, which makes the
                        // content switch to its detail screen.
                        BasicListItem(modifier = Modifier.clickable { selectedInfo.value = it }, title = it.getVersionForDisplay(), leadingIcon = Icons.Rounded.SystemUpdateAlt)
                    }
                }
            }
            Spacer(modifier = Modifier.height(32.dp))
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.End
            ) {
                OutlinedButton(
                    onClick = { this@FirmwareUpdateFragment.dismiss() },
                    modifier = Modifier,
                    content = cancelButtonLambda,
                )
            }
        }
    }

    companion object {
        /**
         * Held in the companion object, so one subject serves every instance of this dialog and
         * outlives each dialog that emits on it.
         */
        val sharedSubject: Subject<Any?> = PublishSubject.create()
    }
}

/**
 * Button contents are top-level values with a RowScope receiver to match OutlinedButton's content
 * slot, so both screens can reuse them.
 */
private val updateButtonLambda: @Composable RowScope.() -> Unit = {
    Icon(
        Icons.Outlined.SystemUpdateAlt,
        contentDescription = stringResource(R.string.title_update),
        modifier = Modifier.height(24.dp)
    )
}

private val cancelButtonLambda: @Composable RowScope.() -> Unit = {
    Icon(
        Icons.Outlined.Close,
        contentDescription = stringResource(android.R.string.cancel),
        modifier = Modifier.height(24.dp)
    )
}

/**
 * Content for the detail screen's back IconButton, which takes a plain composable without a
 * RowScope receiver.
 */
private val backIconLambda: @Composable () -> Unit = {
    Icon(Icons.AutoMirrored.Filled.ArrowBack, "backIcon")
}
