// Stand-in for the AWS Lambda invoker's JSON binder (aws-android-sdk-lambda is not served): binds a
// call's argument to a JSON payload and a JSON answer back to the method's return type, with Gson.
package com.amazonaws.mobileconnectors.lambdainvoker;

import com.google.gson.Gson;

import java.nio.charset.StandardCharsets;

public class LambdaJsonBinder {
    private final Gson gson = new Gson();

    public byte[] serialize(Object object) {
        return gson.toJson(object).getBytes(StandardCharsets.UTF_8);
    }

    public <T> T deserialize(byte[] content, Class<T> type) {
        return gson.fromJson(new String(content, StandardCharsets.UTF_8), type);
    }
}
