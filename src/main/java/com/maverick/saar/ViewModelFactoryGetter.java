package com.maverick.saar;

import androidx.activity.ComponentActivity;
import androidx.lifecycle.ViewModelProvider;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class ViewModelFactoryGetter extends Lambda implements Function0 {
   @Override
   public Object invoke() {
      ViewModelProvider.Factory factory = this.activity.getDefaultViewModelProviderFactory();
      return factory;
   }

   public ViewModelFactoryGetter(ComponentActivity activity) {
      super(0);
      this.activity = activity;
   }

   public final ComponentActivity activity;
}
