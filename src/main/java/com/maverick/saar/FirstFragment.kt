package com.maverick.saar

import android.content.Context
import android.net.ConnectivityManager
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.RadioButton
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.fragment.findNavController
import com.google.android.gms.tasks.TaskExecutors
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.textfield.TextInputEditText
import com.google.firebase.iid.FirebaseInstanceId
import app.game.FirstFragmentAction
import app.game.Finishable
import app.game.Player
import app.game.PlayOrder
import app.game.PlayerState
import app.game.ViewIds
import kotlin.random.Random

/**
 * Fragment 1 of the app. This binds to the UI view and has click
 * listeners for controls on the view. When one of these controls is
 * clicked it takes an action. It starts a local game when the FAB is
 * clicked and goes to the online fragment when the Go Online button is
 * clicked.
 */
class FirstFragment : Fragment(), Finishable {


    /**
     * Scoped to the activity, so the players, play order and token set here outlive this fragment.
     */
    private val viewModel: Player by activityViewModels()

    private fun checkNetworkAndProceed() {
        val connectivityManager = requireContext().getSystemService(Context.CONNECTIVITY_SERVICE)
                as ConnectivityManager
        if (isNetworkConnected(connectivityManager)) {
            // The listener runs on the main thread. On failure, token and playerId keep their
            // previous values.
            FirebaseInstanceId.getInstance().instanceId.addOnCompleteListener(TaskExecutors.MAIN_THREAD) {
                if (it.isSuccessful) {
                    viewModel.token = it.result?.token.toString()
                    viewModel.playerId = FirebaseInstanceId.getInstance().id
                }
            }
            // Navigation does not wait for the token request, so the online fragment may start
            // before token and playerId are set.
            val action = ActionOnlyNavDirections(R.id.action_FirstFragment_to_OnlineFragment)
            findNavController().navigate(action)
        } else {
            val view = requireView()
            // With no usable network, the user stays on this screen.
            showSnackbar(getString(R.string.msg_network_error), view)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_first, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Start a local game as soon as FAB is clicked
        val fab = requireView().findViewById<FloatingActionButton>(ViewIds.fab)
        // The lambda receiver is the listener, so the fragment is passed from the outer scope.
        fab.setOnClickListener {
            startLocalGame(this, view)
        }
        // If the Go Online button is clicked, check for network
        // connectivity first and then go online
        val btnOnline = requireView().findViewById<Button>(ViewIds.btnGoOnline)
        btnOnline.setOnClickListener {
            checkNetworkAndProceed()
        }
        // What action to take depending on radio button clicks.
        val playModeRegular = requireView().findViewById<RadioButton>(ViewIds.playModeRegular)
        // Each mode button unchecks the other three itself, so exactly one stays checked.
        playModeRegular.setOnClickListener {
            setPlayMode(PlayOrder.REGULAR, this)
        }
        val playModeRegularReverse = requireView().findViewById<RadioButton>(ViewIds.playModeRegularReverse)
        playModeRegularReverse.setOnClickListener {
            setPlayMode(PlayOrder.REG_REV, this)
        }
        val playModeReverse = requireView().findViewById<RadioButton>(ViewIds.playModeReverse)
        playModeReverse.setOnClickListener {
            setPlayMode(PlayOrder.REVERSE, this)
        }
        val playModeRevReg = requireView().findViewById<RadioButton>(ViewIds.playModeReverseRegular)
        playModeRevReg.setOnClickListener { setPlayMode(PlayOrder.REV_REG, this) }
        // A game code from a join link skips this screen and goes online as soon as the view is created.
        if (viewModel.gameCode.length > 0) {
            checkNetworkAndProceed()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {

        private fun startLocalGame(firstFragment: FirstFragment, view: View) {
            // Ids number only the filled slots. With names in slots 1 and 3, players[0] gets id
            // "1" and players[2] gets id "2".
            var count = 0
            repeat(4) {
                val viewId = when (it) {
                    0 -> ViewIds.txt_namePlayer1
                    1 -> ViewIds.txt_namePlayer2
                    2 -> ViewIds.txt_namePlayer3
                    else -> ViewIds.txt_namePlayer4
                }
                val nameText = firstFragment.requireView().findViewById<TextInputEditText>(viewId)
                        .text.toString()
                // An empty slot takes its player out of play, so no one stays from an earlier game.
                if (nameText.isNotEmpty()) {
                    count++
                    firstFragment.viewModel.players[it].run {
                        currentName = nameText
                        currentId = count.toString()
                        setState(PlayerState.IN_PLAY)
                    }
                } else {
                    firstFragment.viewModel.players[it].setState(PlayerState.NOT_IN_PLAY)
                }
            }
            // Players are written before this check, so a rejected start still leaves the filled
            // entries marked IN_PLAY.
            if (count < 2) {
                val msg = firstFragment.getString(R.string.msg_min_players)
                showSnackbar(msg, view)
                return
            }
            Log.i("Saar:FirstFragment", "Starting local game with $count players and play mode as ${
                firstFragment.viewModel.playOrder}")
            // Random.nextInt(4) yields 0 to 3.
            val action = FirstFragmentAction(1, Random.nextInt(4))
            firstFragment.findNavController().navigate(action)
        }

        private fun setPlayMode(
            pMode: PlayOrder, firstFragment: FirstFragment
        ) {
            // The order is stored before the buttons are updated. Every PlayOrder value has a
            // branch, so each click clears the other three.
            firstFragment.viewModel.playOrder = pMode
            when (pMode) {
                PlayOrder.REGULAR -> {
                    val rootView = firstFragment.requireView()
                    rootView.findViewById<RadioButton>(ViewIds.playModeRegularReverse).isChecked = false
                    rootView.findViewById<RadioButton>(ViewIds.playModeReverse).isChecked = false
                    rootView.findViewById<RadioButton>(ViewIds.playModeReverseRegular).isChecked = false
                }
                PlayOrder.REG_REV -> {
                    val rootView = firstFragment.requireView()
                    rootView.findViewById<RadioButton>(ViewIds.playModeRegular).isChecked = false
                    rootView.findViewById<RadioButton>(ViewIds.playModeReverse).isChecked = false
                    rootView.findViewById<RadioButton>(ViewIds.playModeReverseRegular).isChecked = false
                }
                PlayOrder.REV_REG -> {
                    val rootView = firstFragment.requireView()
                    rootView.findViewById<RadioButton>(ViewIds.playModeRegular).isChecked = false
                    rootView.findViewById<RadioButton>(ViewIds.playModeRegularReverse).isChecked = false
                    rootView.findViewById<RadioButton>(ViewIds.playModeReverse).isChecked = false
                }
                PlayOrder.REVERSE -> {
                    val rootView = firstFragment.requireView()
                    rootView.findViewById<RadioButton>(ViewIds.playModeRegular).isChecked = false
                    rootView.findViewById<RadioButton>(ViewIds.playModeRegularReverse).isChecked = false
                    rootView.findViewById<RadioButton>(ViewIds.playModeReverseRegular).isChecked = false
                }
            }
        }

    }

    /**
     * This screen never reports itself finished.
     */
    override fun isFinished() = false
}
