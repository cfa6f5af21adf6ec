/*
 * Shows, on four seat labels, the names of the players in play and a header naming who takes the
 * first turn. The Player view model comes from the hosting activity's store and factory through
 * the lookup classes, so the player list filled in by other screens is shared here. Navigation
 * arguments are read lazily from the fragment's arguments bundle on first use in onViewCreated.
 */
package com.maverick.saar

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelLazy
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.navigation.NavArgsLazy
import app.game.AnimateGameFragmentArgs
import app.game.Finishable
import app.game.Player
import app.game.PlayerState

class AnimateGameFragment : Fragment(), Finishable {

    private val viewModel: Player by ViewModelLazy(
        Player::class, ViewModelStoreLookup(this), ViewModelFactoryLookup(this)
    )

    private val args: AnimateGameFragmentArgs by NavArgsLazy(
        AnimateGameFragmentArgs::class, ArgumentsLookup(this)
    )

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.fragment_animate_game, container, false)

    /**
     * Shows the name of each seat in play, and who starts: the seat args.startPlayer (0-based), or
     * the next seat in play after it.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val seats = intArrayOf(R.id.player1, R.id.player2, R.id.player3, R.id.player4)
        for (i in 0..3) {
            val player = viewModel.players[i]
            // Seats not in play keep whatever text the layout gives them.
            if (player.state == PlayerState.IN_PLAY) view.findViewById<TextView>(seats[i]).text = player.currentName
        }
        for (i in 0..3) {
            // The index wraps around the four seats: with startPlayer 3 and seat 3 out of play, i
            // = 1 gives (3 + 1) % 4 = 0, so seat 0 starts. If no seat is in play, the header is
            // left unchanged.
            val player = viewModel.players[(args.startPlayer + i) % 4]
            if (player.state == PlayerState.IN_PLAY) {
                view.findViewById<TextView>(R.id.txtHeader).text = getString(R.string.txt_first_turn, player.currentName)
                break
            }
        }
    }

    /**
     * Back always leaves the game screen.
     */
    override fun isFinished() = false

    private class ViewModelStoreLookup(
        private val fragment: Fragment,
    ) : () -> ViewModelStore {
        /**
         * Scoped to the activity, so every fragment using this lookup gets the same Player
         * instance; requireActivity throws if the fragment is not attached.
         */
        override fun invoke() = fragment.requireActivity().viewModelStore
    }


    private class ViewModelFactoryLookup(
        private val fragment: Fragment
    ) : () -> ViewModelProvider.Factory {
        override fun invoke() = fragment.requireActivity().defaultViewModelProviderFactory
    }


    private class ArgumentsLookup(
        private val fragment: Fragment
    ) : () -> Bundle {
        override fun invoke() = fragment.arguments ?: throw IllegalStateException(
            "Fragment $fragment has null arguments"
        )
    }
}
