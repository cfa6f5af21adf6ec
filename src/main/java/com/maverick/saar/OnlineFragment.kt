/*
 * Runs the online lobby: a host creates a six-letter game code and registers it with a cloud
 * function, or a guest claims a spot under an existing code, and both then wait for broadcasts
 * until the host's player list arrives. Requests go out through invokeServerCall to a Lambda proxy
 * that onViewCreated builds and stores on the shared activity view model, and handleServerResponse
 * updates the form from each reply. Lobby events reach lobbyReceiver between onStart and onStop,
 * where it fills and compacts playerSlots, and the host sends TAKE_OFF once remainingSpots reaches
 * zero. handleGameData then rotates the slot list so the local player comes first, saves the name
 * and piece, and navigates to the game screen.
 */
package com.maverick.saar

import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RelativeLayout
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast

import androidx.core.os.HandlerCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.navigation.fragment.findNavController

import com.amazonaws.ClientConfiguration
import com.amazonaws.auth.CognitoCachingCredentialsProvider
import com.amazonaws.mobileconnectors.lambdainvoker.LambdaInvocationHandler
import com.amazonaws.mobileconnectors.lambdainvoker.LambdaJsonBinder
import com.amazonaws.mobileconnectors.util.ClientContext
import com.amazonaws.regions.RegionUtils
import com.amazonaws.regions.Regions
import com.amazonaws.services.lambda.AWSLambdaClient
import com.google.android.material.textfield.TextInputEditText

import app.game.Finishable
import app.game.GameMode
import app.game.OnlineFragmentAction
import app.game.Player
import app.game.PlayOrder
import app.game.PlayerState
import app.game.RequestType

import java.lang.reflect.Proxy
import java.util.Locale

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import kotlin.random.Random

import org.json.JSONObject

private const val TAG = "Saar:OnlineFragment"

/**
 * Holds per-screen lobby state in plain fields, while the game code, play order, token, player id
 * and player table live in the Player view model shared with the activity.
 */
class OnlineFragment : Fragment(), Finishable {
    /**
     * 0 means no piece chosen; validateJoinInputs rejects 0, and 1 to 4 match the four piece
     * images.
     */
    private var selectedPiece = 0
    /**
     * Number of remote players read from the spinner's first character; the shared link announces
     * playerCount + 1 players in total.
     */
    private var playerCount: Int = 0
    /**
     * Counts down on the host with each new claim and back up when a player quits; TAKE_OFF is
     * sent when it reaches zero or below.
     */
    private var remainingSpots: Int = 0
    /**
     * Index of the last filled slot, with slot 0 taken by the host; with a single remote player it
     * moves in steps of 2 instead of 1.
     */
    private var joinedPlayers = 0
    /**
     * Turned on by every server call and off only when this player's own QUIT arrives; isFinished
     * uses it to decide whether leaving needs confirmation.
     */
    private var gameStarted = false
    /**
     * Asynchronous handler on the main looper, so work posted from the receiver runs on the UI
     * thread without waiting behind vsync barriers.
     */
    private val mainHandler = HandlerCompat.createAsync(Looper.getMainLooper())
    /**
     * Each entry is "name##id", or empty for a free seat; index 0 is the host, and the whole array
     * is sent comma-joined in TAKE_OFF.
     */
    private var playerSlots = Array(4) { "" }
    /**
     * Cleared by showJoinForm and set again by onStartNewClick, so it reflects the last form the
     * user opened.
     */
    private var isHost = true

    private val viewModel: Player by activityViewModels()

    private var playerName = ""
    /**
     * Passed to the Cognito caching credentials provider in onViewCreated, together with the
     * AP_SOUTH_1 region.
     */
    private val identityPoolId = "ap-south-1:00000000-0000-0000-0000-000000000000" // Cognito pool ID

    /**
     * Handles lobby broadcasts whose "data" extra has the form "gameCode||field||field...".
     * Messages for another game code, or any message after navigation to the game screen, are
     * ignored.
     */
    private val lobbyReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // Set by handleGameData just before navigating, so a late broadcast cannot edit lobby
            // state that has already been left behind.
            if (viewModel.navigated) return
            if (intent?.extras != null) {
                val dataStr = intent.getStringExtra("data") ?: ""
                if (viewModel.gameCode != dataStr.substringBefore("||")) return
                Log.i(TAG, "Processing message: ${intent.action} - $dataStr")
                // The game code is dropped and the rest split on "||"; for example
                // "ABCDEF||Ann||id7" gives ["Ann", "id7"].
                val data = dataStr.substringAfter("||").split("||").toTypedArray()
                // -1 is the pendingMessages key for unknown actions, and -99 is the shared key for
                // ABORT and QUIT.
                var timestamp = -1
                var quitId: String? = null
                var quitHost = false
                when(intent.action ?: ""){
                "MOVE_IT" -> {
                 // The leading field is numeric as well and gets parsed too
                 if (data.size < 3 || data[0].toIntOrNull() == null) return
                 // A missing or non-numeric third field ends handling here, so the malformed
                 // message is never queued.
                 timestamp = data[2].toIntOrNull() ?: return
                }
                "TIME_TO_ROLL" -> {
                 // The third field is numeric as well and gets parsed too
                 if (data.size < 4 || data[2].toIntOrNull() == null) return
                 timestamp = data[3].toIntOrNull() ?: return
                }
                "ABORT" -> {
                 quitId = data[0]
                 timestamp = -99
                }
                "QUIT" -> {
                 // QUIT fields are player id, token and host flag, in the same order
                 // sendQuitMessage writes them.
                 if (data.size < 3) return
                 quitId = data[0]
                 quitHost = data[2].toBoolean()
                 timestamp = -99
                }
                else -> {
                  // Every unrecognised action is later stored under key -1, so each such message
                  // replaces the one before it.
                  timestamp = -1
                }
            }
                when (intent.action){
                    "QUIT" -> {
                        Log.i(TAG, "Quit player: Start" )
                        // A host leaving ends the whole activity for everyone else in the lobby.
                        if (quitHost) activity?.finish()
                        // This player's own quit being echoed back clears gameStarted first, so
                        // the back press that follows does not show the quit dialog again.
                        if (quitId == viewModel.playerId) {
                            gameStarted = false
                            activity?.onBackPressed()
                        } else {
                            // Clears the quitter's slot and moves each later slot one step down.
                            // For example [H, A, B, ""] with A quitting becomes [H, B, "", ""].
                            var shift = false
                            for (i in 0..3) {
                                if (shift) {
                                    playerSlots[i - 1] = playerSlots[i]
                                    playerSlots[i] = ""
                                } else if (playerSlots[i].substringAfter("##") == quitId) {
                                    val quitMessage = getString(R.string.msg_player_quit, playerSlots[i].substringBefore("##"))
                                    showSnackbar(quitMessage, requireView())
                                    playerSlots[i] = ""
                                    requireView().findViewById<TextView>(R.id.txtPlayerList).text = buildPlayerListText()
                                    requireView().findViewById<TextView>(R.id.txtPlayerList).visibility = View.VISIBLE
                                    // Undoes the step the claim used, which is 2 when there is one
                                    // remote player (slot 2) and 1 otherwise.
                                    joinedPlayers -= if (playerCount == 1) 2 else 1
                                    shift = true
                                }
                            }
                            // Only the host tracks open spots, and only when the quitter was
                            // actually found in a slot.
                            if (isHost && shift) {
                                remainingSpots++
                                requireView().findViewById<TextView>(R.id.txtWaiting).text =
                                    getString(R.string.txt_waiting_host).replace("NL", System.lineSeparator()).replace("NN", remainingSpots.toString())
                            }
                        }
                        Log.i(TAG, "Quit player: Complete" )
                        return
                    }
                    "ABORT" -> {
                        // Several ABORT messages under key -99 are joined into one entry with
                        // "##", so none is lost before the game screen reads them.
                        if (viewModel.pendingMessages.containsKey(timestamp)) {
                            viewModel.pendingMessages[timestamp] += "##" + dataStr
                        } else viewModel.pendingMessages[timestamp] = intent.action + "||" + dataStr
                        return
                    }
                    "TAKE_OFF" -> {
                        // Outside the foreground the start signal is dropped, so navigation never
                        // runs from the background.
                        if (isAppInForeground) mainHandler.post { handleGameData(data) }
                        return
                    }
                    "CLAIMED" -> {
                        // Another player is claiming a spot in this game
                        if (data.size < 2) return
                        // Runs on the main thread because it edits views and the slot array that
                        // the other handlers also read.
                        mainHandler.post {
                            var incumbentFound = false
                            var incumbentIndex = 0
                            // A repeated claim from an id that already holds a seat is only
                            // logged, so one player cannot take two slots.
                            for (i in 0..3) {
                                if (playerSlots[i].substringAfter("##") == data[1]) {
                                    incumbentFound = true
                                    incumbentIndex = i
                                    break
                                }
                            }

                            if (!incumbentFound) {
                                // With one remote player the guest goes straight to slot 2 (0 +
                                // 2); otherwise slots fill as 1, 2, 3. A result outside 0..3 means
                                // the table is full.
                                val nextSlot = joinedPlayers + if (playerCount == 1) 2 else 1
                                if (nextSlot !in playerSlots.indices) {
                                    Log.i(TAG, "No free spot left for player with id ${data[1]}.")
                                    return@post
                                }
                                joinedPlayers = nextSlot
                                playerSlots[joinedPlayers] = data[0] + "##" + data[1]
                                requireView().findViewById<TextView>(R.id.txtPlayerList).text =
                                    buildPlayerListText()
                                requireView().findViewById<TextView>(R.id.txtPlayerList).visibility =
                                    View.VISIBLE
                                if (isHost) {
                                    remainingSpots--
                                    requireView().findViewById<TextView>(R.id.txtWaiting).text =
                                        getString(R.string.txt_waiting_host).replace(
                                            "NL",
                                            System.lineSeparator()
                                        ).replace("NN", remainingSpots.toString())
                                    // Once the last spot fills, the host alone broadcasts the
                                    // final seating, and guests receive it as TAKE_OFF.
                                    if (remainingSpots <= 0) {
                                        // Random 4-bit value sent along with the player list
                                        val rnd = Random.nextBits(4)

                                        // Inform other players that they can enter game screen now
                                        invokeServerCall(
                                            "{ \"rc\" : \"TAKE_OFF\", \"gc\" : \"${viewModel.gameCode}\", " +
                                                    "\"dt\" : \"${jsonEscape("${viewModel.playOrder}||${playerSlots.joinToString(",")}||$rnd")}\" }",
                                            RequestType.TAKE_OFF
                                        )
                                    }
                                }
                            } else {
                                Log.i(
                                    TAG,
                                    "Player with id ${data[1]} has already claimed a spot as ${playerSlots[incumbentIndex].substringBefore("##")}."
                                )
                            }
                        }
                        return
                    }
                }
                // Actions that are not fully handled above are queued in the view model under
                // their parsed timestamp, with the action name put back in front.
                viewModel.pendingMessages[timestamp] = intent.action + "||" + dataStr
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // The same receiver is registered once per action, so only CLAIMED, TAKE_OFF and QUIT
        // broadcasts are delivered while the fragment is started.
        LocalBroadcastManager.getInstance(requireContext()).registerReceiver(lobbyReceiver,  IntentFilter("CLAIMED"))
        LocalBroadcastManager.getInstance(requireContext()).registerReceiver(lobbyReceiver,  IntentFilter("TAKE_OFF"))
        LocalBroadcastManager.getInstance(requireContext()).registerReceiver(lobbyReceiver,  IntentFilter("QUIT"))
    }

    override fun onStop() {
        super.onStop()
        // One unregister call removes all three registrations of the receiver.
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(lobbyReceiver)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_online, container, false)
    }

    /**
     * Wires the buttons, builds the Lambda proxy, restores saved name and piece, and reopens the
     * join form when a game code is already set.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        view.findViewById<ImageView>(R.id.imagePiece1).setOnClickListener {
            selectPiece(1)
        }
        view.findViewById<ImageView>(R.id.imagePiece2).setOnClickListener {
            selectPiece(2)
        }
        view.findViewById<ImageView>(R.id.imagePiece3).setOnClickListener {
            selectPiece(3)
        }
        view.findViewById<ImageView>(R.id.imagePiece4).setOnClickListener {
            selectPiece(4)
        }

        view.findViewById<Button>(R.id.btnStartNew).setOnClickListener {
            this.onStartNewClick()
        }

        view.findViewById<Button>(R.id.btnRegisterCode).setOnClickListener {
            this.onRegisterCodeClick()
        }

        view.findViewById<Button>(R.id.btnJoinGame).setOnClickListener {
            this.showJoinForm()
        }

        view.findViewById<Button>(R.id.btnJoinGameWithCode).setOnClickListener {
            this.onJoinWithCodeClick()
        }

        // "Constant" inputs
        val credentialsProvider =  CognitoCachingCredentialsProvider(requireContext(),  identityPoolId,  Regions.AP_SOUTH_1)
        val regions = Regions.AP_SOUTH_1
        val clientContext = ClientContext(requireContext())
        val configuration = ClientConfiguration()
        val client = AWSLambdaClient(credentialsProvider, configuration).apply {
            if (regions != null) setRegion(RegionUtils.getRegion(regions.getName()))
        }
        // Instantiate the interface used to call Lambda functions
        viewModel.lambdaInterface = LambdaInterface::class.java.cast(
            Proxy.newProxyInstance(
                LambdaInterface::class.java.classLoader,
                arrayOf<Class<*>>(LambdaInterface::class.java),
                LambdaInvocationHandler(client, LambdaJsonBinder(), clientContext)
            )
        )

        // Restore preferences state
        with(requireActivity().getPreferences(Context.MODE_PRIVATE)) {
                // Saved name wins; otherwise the current playerName, which starts empty, is kept.
                playerName = getString(getString(R.string.remote_player_name), playerName).toString()
                view.findViewById<TextInputEditText>(R.id.txtNamePlayerL)
                    .setText(playerName, TextView.BufferType.EDITABLE)
                selectedPiece = getInt(getString(R.string.remote_player_piece), selectedPiece)
                // Called even when nothing was saved; selectPiece(0) just clears all four
                // highlights.
                selectPiece(selectedPiece)
            }
            // Create an ArrayAdapter using the string array and a default spinner layout
        ArrayAdapter.createFromResource(
                requireContext(),
                R.array.countList,
                android.R.layout.simple_spinner_item
            ).also { adapter ->
                // Specify the layout to use when the list of choices appears
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                // Apply the adapter to the spinner
                view.findViewById<Spinner>(R.id.spnCountRemotePlayers).adapter = adapter
            }

        // A non-empty code on entry puts the screen straight into join mode with that code filled
        // in.
        if (viewModel.gameCode.isNotEmpty()) {
                showJoinForm()
                view.findViewById<TextInputEditText>(R.id.joinGameCode).setText(viewModel.gameCode, TextView.BufferType.EDITABLE)
            }

    }

    /**
     * Before any server call it resets the shared mode to LOCAL and the code to empty and returns
     * false; afterwards it returns true and asks whether to quit, sending QUIT only if the user
     * says yes.
     */
    override fun isFinished(): Boolean {
        if (!gameStarted) {
            viewModel.setGameCode("")
            viewModel.setGameMode(GameMode.LOCAL)
            return false
        } else {
            AlertDialog.Builder(context)
                .setTitle(getString(R.string.title_quit_game))
                .setMessage(getString(R.string.msg_quit_game))

                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton(android.R.string.yes) { _: DialogInterface?, _: Int -> sendQuitMessage() }
                .setNegativeButton(android.R.string.no, null).show()
            return true
        }
    }

     /**
      * Switches to host mode, shows the play-mode choice and a fresh six-letter code; registration
      * waits for onRegisterCodeClick.
      */
     private fun onStartNewClick() {
        viewModel.setGameMode(GameMode.NEW)
        isHost = true
        // Hide unwanted controls
        requireView().findViewById<Button>(R.id.btnJoinGame).visibility = View.GONE
        requireView().findViewById<Button>(R.id.btnStartNew).visibility = View.GONE
        hideKeyboard()

        // Prepare the rest of the UI
        requireView().findViewById<RadioButton>(R.id.playModeRegular)
            .setOnClickListener { this.onPlayModeClick(PlayOrder.REGULAR) }
        requireView().findViewById<RadioButton>(R.id.playModeReverse)
            .setOnClickListener { this.onPlayModeClick(PlayOrder.REVERSE) }
        requireView().findViewById<RadioButton>(R.id.playModeRegularReverse)
            .setOnClickListener { this.onPlayModeClick(PlayOrder.REG_REV) }
        requireView().findViewById<RadioButton>(R.id.playModeReverseRegular)
            .setOnClickListener { this.onPlayModeClick(PlayOrder.REV_REG) }

        // Six random letters from A to Z give 26^6 = 308,915,776 possible codes.
        viewModel.setGameCode((1..6).map { ('A'..'Z').random() }.joinToString(""))
        requireView().findViewById<TextView>(R.id.newGameCode).text = viewModel.gameCode
        requireView().findViewById<TextView>(R.id.newGameCode).visibility = View.VISIBLE

        requireView().findViewById<RelativeLayout>(R.id.newGameParams).visibility = View.VISIBLE
        requireView().findViewById<RelativeLayout>(R.id.joinGameParams).visibility = View.INVISIBLE
    }

    /**
     * Sends id, token and host flag as a "||"-joined string; a receiving host or guest handles it
     * in the QUIT branch of lobbyReceiver.
     */
    private fun sendQuitMessage(){
        invokeServerCall(
            "{ \"rc\" : \"${RequestType.QUIT}\", \"gc\" : \"${viewModel.gameCode}\", " +
            "\"dt\" : \"${viewModel.playerId}||${viewModel.token}||$isHost\" }",
            RequestType.QUIT
        )
    }

     /**
      * Switches to guest mode; the claim is not sent until onJoinWithCodeClick.
      */
     private fun showJoinForm() {
        viewModel.setGameMode(GameMode.JOIN)
        isHost = false
        // Hide unwanted controls
        requireView().findViewById<Button>(R.id.btnJoinGame).visibility = View.GONE
        requireView().findViewById<Button>(R.id.btnStartNew).visibility = View.GONE

        requireView().findViewById<TextInputEditText>(R.id.joinGameCode).requestFocus()
        requireView().findViewById<RelativeLayout>(R.id.joinGameParams).visibility = View.VISIBLE
        requireView().findViewById<RelativeLayout>(R.id.newGameParams).visibility = View.INVISIBLE
    }

    /**
     * Example: ["Ann##1", "", "Bob##2", ""] gives "Ann joined, Bob joined"; empty slots add
     * nothing.
     */
    private fun buildPlayerListText(): CharSequence {
        var text = ""
        for (i in 0..3) {
            if (playerSlots[i].isNotEmpty()) {
                if (text.trim().isNotEmpty()) text += ", "
                text += playerSlots[i].substringBefore("##") + " joined"
            }
        }
        return text
    }

    /**
     * Each radio has its own listener, so the other three are unchecked by hand to keep one order
     * selected at a time.
     */
    fun onPlayModeClick(order: PlayOrder) {
        viewModel.setPlayOrder(order)

        when (order) {
            PlayOrder.REGULAR -> {
                requireView().findViewById<RadioButton>(R.id.playModeRegularReverse).isChecked = false
                requireView().findViewById<RadioButton>(R.id.playModeReverse).isChecked = false
                requireView().findViewById<RadioButton>(R.id.playModeReverseRegular).isChecked = false
            }
            PlayOrder.REG_REV -> {
                requireView().findViewById<RadioButton>(R.id.playModeRegular).isChecked = false
                requireView().findViewById<RadioButton>(R.id.playModeReverse).isChecked = false
                requireView().findViewById<RadioButton>(R.id.playModeReverseRegular).isChecked = false
            }
            PlayOrder.REVERSE -> {
                requireView().findViewById<RadioButton>(R.id.playModeRegular).isChecked = false
                requireView().findViewById<RadioButton>(R.id.playModeRegularReverse).isChecked = false
                requireView().findViewById<RadioButton>(R.id.playModeReverseRegular).isChecked = false
            }
            PlayOrder.REV_REG -> {
                requireView().findViewById<RadioButton>(R.id.playModeRegular).isChecked = false
                requireView().findViewById<RadioButton>(R.id.playModeRegularReverse).isChecked = false
                requireView().findViewById<RadioButton>(R.id.playModeReverse).isChecked = false
            }
        }

    }

    /**
     * Uses the name field's window token; any view in the same window would close the same
     * keyboard.
     */
    private fun hideKeyboard() {
        val imm = requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(requireView().findViewById<TextInputEditText>(R.id.txtNamePlayerL).windowToken, 0)
    }

    // Escapes a user-entered value so it can be placed inside a JSON string literal
    private fun jsonEscape(value: String): String = JSONObject.quote(value).let { it.substring(1, it.length - 1) }

    /**
     * Host registration: controls are locked before the request, and handleServerResponse either
     * unlocks them on failure or turns the button into a share button on success.
     */
    private fun onRegisterCodeClick() {
        if (!validateJoinInputs()) return
        // Update UI to prevent double clicks
        requireView().findViewById<Button>(R.id.btnRegisterCode).isEnabled = false
        requireView().findViewById<RadioButton>(R.id.playModeRegular).isEnabled = false
        requireView().findViewById<RadioButton>(R.id.playModeRegularReverse).isEnabled = false
        requireView().findViewById<RadioButton>(R.id.playModeReverse).isEnabled = false
        requireView().findViewById<RadioButton>(R.id.playModeReverseRegular).isEnabled = false
        requireView().findViewById<Spinner>(R.id.spnCountRemotePlayers).isEnabled = false

        // Takes only the first character of the spinner text, so an item reading "3 players" gives
        // 3.
        playerCount = requireView().findViewById<Spinner>(R.id.spnCountRemotePlayers).selectedItem.toString().substring(0, 1).toInt()
        // Reset again when the server confirms, so the count matches the value sent at
        // registration.
        remainingSpots = playerCount

        // Cloud call to register the game code
        invokeServerCall(
            "{ \"rc\" : \"${RequestType.REGISTER_CODE}\", \"gc\" : \"${viewModel.gameCode}\", " +
            "\"pl\" : \"${jsonEscape(requireView().findViewById<TextInputEditText>(R.id.txtNamePlayerL).text.toString().trim())}\", " +
            "\"pm\" : \"${viewModel.playOrder}\", \"token\" : \"${viewModel.token}\", \"id\" : \"${viewModel.playerId}\"  }",
            RequestType.REGISTER_CODE
        )
    }

    /**
     * Replies starting "Error||" are network failures; otherwise the first character "0" means
     * success, and the text after "||" is shown on failure.
     */
    private fun handleServerResponse(serverCall: RequestType, data: String) {
        if (data.substringBefore("||") == "Error") {
            showSnackbar(getString(R.string.msg_network_error) + data.substringAfter("||"), requireView())
            return
        }
        when (serverCall) {
            RequestType.REGISTER_CLAIM -> {
                // Just wait for other players to join
                if (data.substring(0, 1) == "0") {
                    // The join was successful
                    requireView().findViewById<TextView>(R.id.txtWaiting).text =
                        getString(R.string.txt_waiting_player).replace("NL", System.lineSeparator())
                    requireView().findViewById<TextView>(R.id.txtWaiting).visibility = View.VISIBLE
                } else {
                    // Something went wrong. Let the player know.
                    showSnackbar(data.substringAfter("||"), requireView())
                    requireView().findViewById<Button>(R.id.btnJoinGameWithCode).isEnabled = true
                }
            }
            RequestType.REGISTER_CODE -> {
                if (data.substring(0, 1) == "0") {
                    // Host is all set.
                    remainingSpots = playerCount
                    // The host takes slot 0 only after the server accepts the code, using the same
                    // "name##id" form as guest claims.
                    playerSlots[0] =
                        requireView().findViewById<TextInputEditText>(R.id.txtNamePlayerL).text.toString()
                            .trim() + "##" + viewModel.playerId
                    requireView().findViewById<TextView>(R.id.txtWaiting).text =
                        getString(R.string.txt_waiting_host)
                            .replace("NL", System.lineSeparator()).replace(
                                "NN",
                                remainingSpots.toString()
                            )
                    requireView().findViewById<TextView>(R.id.txtWaiting).visibility = View.VISIBLE
                    // The same button is reused: from now on a tap shares the join link instead of
                    // registering again.
                    requireView().findViewById<Button>(R.id.btnRegisterCode)
                        .setOnClickListener { this.onShareLinkClick() }
                    requireView().findViewById<Button>(R.id.btnRegisterCode).text =
                        getString(R.string.msg_share_code)
                    requireView().findViewById<Button>(R.id.btnRegisterCode).isEnabled = true

                } else {
                    // Every control locked in onRegisterCodeClick is re-enabled so the host can
                    // change settings and retry.
                    showSnackbar(getString(R.string.msg_join_failed), requireView())
                    // Reset UI for retry
                    requireView().findViewById<Button>(R.id.btnRegisterCode).isEnabled = true
                    requireView().findViewById<RadioButton>(R.id.playModeRegular).isEnabled = true
                    requireView().findViewById<RadioButton>(R.id.playModeRegularReverse).isEnabled =
                        true
                    requireView().findViewById<RadioButton>(R.id.playModeReverse).isEnabled = true
                    requireView().findViewById<RadioButton>(R.id.playModeReverseRegular).isEnabled =
                        true
                    requireView().findViewById<Spinner>(R.id.spnCountRemotePlayers).isEnabled = true
                }
            }
            RequestType.QUIT -> {
                Log.d(TAG, "serverResponse for $serverCall: $data")
            }
            RequestType.TAKE_OFF -> {
                Log.d(TAG, "serverResponse for $serverCall: $data")
            }
            else -> {
                Log.i(TAG, "Call for $serverCall is not handled here. So, we have an error!")
            }
        }
    }

    private fun onShareLinkClick() {
        try {
            // Share the game
            if (viewModel.gameCode.isNotEmpty()) {
                // The template's "NL" token becomes a line break, and the count includes the host.
                val shareIntent = Intent().apply {
                    action = Intent.ACTION_SEND
                    putExtra(
                        Intent.EXTRA_TEXT,
                        getString(
                            R.string.txt_join_link,
                            "https://game-link.example?joinGame=${viewModel.gameCode}",
                            playerCount + 1,
                            when (viewModel.playOrder) {
                                PlayOrder.REGULAR -> getString(R.string.txt_play_mode_reg)
                                PlayOrder.REVERSE -> getString(R.string.txt_play_mode_rev)
                                PlayOrder.REG_REV -> getString(R.string.txt_play_mode_reg_rev)
                                PlayOrder.REV_REG -> getString(R.string.txt_play_mode_rev_reg)
                            }
                        ).replace("NL", System.lineSeparator())
                    )
                    type = "text/html"
                }
                startActivity(Intent.createChooser(shareIntent, null))
            }
        } catch (e: ActivityNotFoundException) {
            Toast.makeText(
                requireContext(),
                "No application can handle this request.",
                Toast.LENGTH_LONG
            ).show()
        }
    }

    /**
     * Expects [playOrder name, four comma-separated slots, start number]; any missing or
     * unparsable part stops the whole start.
     */
    private fun handleGameData(data: Array<String>) {
        // The host has triggered the start of the game
        Log.i(TAG, "gameData: ${data.joinToString()}")
        val playOrder = PlayOrder.values().firstOrNull { it.name == data.getOrNull(0) }
        val slots = data.getOrNull(1)?.split(",")?.toTypedArray()
        val start = data.getOrNull(2)?.toIntOrNull()
        if (playOrder == null || slots == null || slots.size < 4 || start == null) {
            Log.i(TAG, "gameData is incomplete and is ignored.")
            return
        }
        viewModel.setPlayOrder(playOrder)
        // Stays 0 when this player's id is not in the list.
        var offset = 0
        for (i in 0..3)
            if (slots[i].substringAfter("##") == viewModel.playerId) {
                offset = i
                break
            }
        // Turns the start index into a position relative to this player. For example offset 1 and
        // start 3 give (4 - 1 + 3) % 4 = 2, and start 13 with offset 2 gives 15 % 4 = 3.
        val turnOffset = (4-offset+start)%4
        // Initialize player details for current game, starting from this player's slot
        for (i in 0..3) {
            val playerName = slots[offset].substringBefore("##")
            if (playerName.isNotEmpty()) {
                viewModel.players[i].currentName = playerName
                viewModel.players[i].currentId = slots[offset].substringAfter("##")
                viewModel.players[i].setState(PlayerState.IN_PLAY)
            } else viewModel.players[i].setState(PlayerState.NOT_IN_PLAY)
            offset = (offset + 1) % 4
        }

        // Set preferences state
        with(requireActivity().getPreferences(Context.MODE_PRIVATE).edit()) {
            putString(getString(R.string.remote_player_name), viewModel.players[0].currentName)
            putInt(getString(R.string.remote_player_piece), selectedPiece)
            // commit writes synchronously, so the saved name and piece are on disk before
            // navigation.
            commit()
        }
        // Set local broadcast manager
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(lobbyReceiver)
        viewModel.navigated = true
        val action = OnlineFragmentAction(selectedPiece, turnOffset)
        findNavController().navigate(action)
    }

    /**
     * Clears all four highlights first, then marks the chosen one white; values outside 1 to 4
     * leave none marked.
     */
    private fun selectPiece(i: Int) {
        selectedPiece = i

        requireView().findViewById<ImageView>(R.id.imagePiece1).setBackgroundColor(resources.getColor(R.color.screenBackground,  null))
        requireView().findViewById<ImageView>(R.id.imagePiece2).setBackgroundColor(resources.getColor(R.color.screenBackground,  null))
        requireView().findViewById<ImageView>(R.id.imagePiece3).setBackgroundColor(resources.getColor(R.color.screenBackground,  null))
        requireView().findViewById<ImageView>(R.id.imagePiece4).setBackgroundColor(resources.getColor(R.color.screenBackground,  null))
        when (i) {
            1 -> requireView().findViewById<ImageView>(R.id.imagePiece1)
                .setBackgroundColor(resources.getColor(android.R.color.white,  null))
            2 -> requireView().findViewById<ImageView>(R.id.imagePiece2)
                .setBackgroundColor(resources.getColor(android.R.color.white,  null))
            3 -> requireView().findViewById<ImageView>(R.id.imagePiece3)
                .setBackgroundColor(resources.getColor(android.R.color.white,  null))
            4 -> requireView().findViewById<ImageView>(R.id.imagePiece4)
                .setBackgroundColor(resources.getColor(android.R.color.white,  null))
        }
    }

    /**
     * Checks in this order and stops at the first failure: name, piece, and in join mode a code of
     * exactly six characters, then a non-empty token.
     */
    private fun validateJoinInputs(): Boolean {
        if (requireView().findViewById<TextInputEditText>(R.id.txtNamePlayerL).text.toString().isEmpty()) {
            Toast.makeText(requireContext(), getString(R.string.msg_player_missing), Toast.LENGTH_LONG).show()
            return false
        }

        if (selectedPiece == 0) {
            Toast.makeText(requireContext(), getString(R.string.msg_select_piece), Toast.LENGTH_LONG).show()
            return false
        }

        if (viewModel.gameMode == GameMode.JOIN) {
            if (requireView().findViewById<TextInputEditText>(R.id.joinGameCode).text.toString().isEmpty()) {
                Toast.makeText(requireContext(), getString(R.string.msg_join_code_missing), Toast.LENGTH_LONG).show()
                return false
            }
            // An empty code was already rejected above, so this catches codes of the wrong length
            // with the same message.
            if (requireView().findViewById<TextInputEditText>(R.id.joinGameCode).text.toString().length != 6) {
                Toast.makeText(requireContext(), getString(R.string.msg_join_code_missing), Toast.LENGTH_LONG).show()
                return false
            }
        }

        if (viewModel.token.isEmpty()) {
            Toast.makeText(requireContext(), getString(R.string.msg_network_error), Toast.LENGTH_LONG).show()
            return false
        }

        return true
    }

    private fun onJoinWithCodeClick() {
        if (!validateJoinInputs()) return

        requireView().findViewById<Button>(R.id.btnJoinGameWithCode).isEnabled = false
        hideKeyboard()
        playerName = requireView().findViewById<TextInputEditText>(R.id.txtNamePlayerL).text.toString().trim()
        // Upper-casing with Locale.ROOT lets "abcdef" match the host's A–Z code on any device
        // locale.
        viewModel.setGameCode(requireView().findViewById<TextInputEditText>(R.id.joinGameCode).text.toString().uppercase(Locale.ROOT))
        invokeServerCall(
            "{ \"rc\" : \"${RequestType.REGISTER_CLAIM}\", \"gc\" : \"${jsonEscape(viewModel.gameCode)}\", " +
            "\"pl\" : \"${jsonEscape(playerName)}\", \"token\" : \"${viewModel.token}\", " +
            "\"id\" : \"${viewModel.playerId}\" }",
            RequestType.REGISTER_CLAIM
        )
    }

    private fun invokeServerCall(serverInput: String, serverCall: RequestType) {
        // The request carries the device token, so only its type is logged
        Log.i(TAG, "serverInput: $serverCall")
        // Set before the reply arrives, so leaving during a pending request already asks for
        // confirmation.
        gameStarted = true
        // The response is handled on the main thread, where handleServerResponse updates views. A
        // response that comes after the view is gone (screen left or recreated) is dropped.
        GlobalScope.launch(Dispatchers.Main) {
            val serverResponse = makeServerCall(viewModel.lambdaInterface, serverInput)
            Log.i(TAG, "serverResponse: $serverResponse")
            if (view != null) handleServerResponse(serverCall, serverResponse)
        }
    }

    /**
     * Entry points for the click-listener classes, which reach the same methods as the lambdas.
     */
    companion object {
        @JvmStatic fun onPieceSelected(fragment: OnlineFragment, piece: Int) = fragment.selectPiece(piece)
        @JvmStatic fun onStartNewClick(fragment: OnlineFragment) = fragment.onStartNewClick()
        @JvmStatic fun onRegisterCodeClick(fragment: OnlineFragment) = fragment.onRegisterCodeClick()
        @JvmStatic fun onJoinGameClick(fragment: OnlineFragment) = fragment.showJoinForm()
        @JvmStatic fun onJoinWithCodeClick(fragment: OnlineFragment) = fragment.onJoinWithCodeClick()
        /**
         * Routes to onPlayModeClick, which both stores the order and unchecks the other radios.
         */
        @JvmStatic fun updatePlayModeRadios(fragment: OnlineFragment, order: PlayOrder) = fragment.onPlayModeClick(order)
        @JvmStatic fun onShareLinkClick(fragment: OnlineFragment) = fragment.onShareLinkClick()
    }
}
