package app.remote.config;

public class RequestInfo {
}
