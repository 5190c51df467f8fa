package app.remote.config;

public class StatusInfo {
}
