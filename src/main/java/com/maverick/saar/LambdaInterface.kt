package com.maverick.saar

import com.amazonaws.mobileconnectors.lambdainvoker.LambdaFunction

/**
 * The game's cloud function; OnlineFragment calls it through a LambdaInvocationHandler proxy.
 */
interface LambdaInterface {
    /**
     * Takes a JSON request ("rc" names its RequestType) and answers "code||message".
     */
    @LambdaFunction
    fun processRequest(request: String): String
}
