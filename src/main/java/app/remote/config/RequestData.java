package app.remote.config;

public class RequestData {
}
