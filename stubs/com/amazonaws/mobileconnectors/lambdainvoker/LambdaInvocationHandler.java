// Stand-in for the AWS Lambda invoker (aws-android-sdk-lambda is not served): a proxy handler that
// turns a call of an interface method into an invocation of the cloud function of that name.
package com.amazonaws.mobileconnectors.lambdainvoker;

import com.amazonaws.mobileconnectors.util.ClientContext;
import com.amazonaws.services.lambda.AWSLambdaClient;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

public class LambdaInvocationHandler implements InvocationHandler {
    private final AWSLambdaClient client;
    private final LambdaJsonBinder binder;
    private final ClientContext clientContext;

    public LambdaInvocationHandler(AWSLambdaClient client, LambdaJsonBinder binder, ClientContext clientContext) {
        this.client = client;
        this.binder = binder;
        this.clientContext = clientContext;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) {
        LambdaFunction function = method.getAnnotation(LambdaFunction.class);
        if (function == null) {
            throw new UnsupportedOperationException(method.getName() + " is not a Lambda function");
        }
        String name = function.functionName().isEmpty() ? method.getName() : function.functionName();
        byte[] payload = binder.serialize(args == null ? null : args[0]);
        return binder.deserialize(client.invoke(name, payload, clientContext), method.getReturnType());
    }
}
