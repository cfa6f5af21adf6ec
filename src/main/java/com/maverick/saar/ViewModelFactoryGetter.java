/*
 * Supplies the activity's default view model factory on demand, as the factory argument for
 * MainActivity's lazily resolved Player.
 */
package com.maverick.saar;

import androidx.activity.ComponentActivity;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class ViewModelFactoryGetter extends Lambda implements Function0 {
   @Override
   public Object invoke() {
      return this.activity.getDefaultViewModelProviderFactory();
   }

   public ViewModelFactoryGetter(ComponentActivity activity) {
      super(0);
      this.activity = activity;
   }

   public final ComponentActivity activity;
}
