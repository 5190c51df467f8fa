package app.remote.config;

public class ResponseHolder {
}
