package com.maverick.saar

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore

/**
 * Each lookup resolves against the fragment only when invoked, so it must not run before the
 * fragment is attached to an activity.
 */
class AnimateGameFragment {

    private class ViewModelStoreLookup(
        private val fragment: Fragment,
    ) : () -> ViewModelStore {
        /**
         * Uses the activity's store, so the view model is shared by every fragment of that
         * activity.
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
        /**
         * Missing arguments fail at once, naming the fragment.
         */
        override fun invoke() = fragment.arguments ?: throw IllegalStateException(
            "Fragment $fragment has null arguments"
        )
    }
}
