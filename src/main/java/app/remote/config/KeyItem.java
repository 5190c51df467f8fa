package app.remote.config;

public class KeyItem {
}
