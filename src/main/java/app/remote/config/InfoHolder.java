package app.remote.config;

public class InfoHolder {
}
