package app.remote.config;

public class SessionInfo {
}
