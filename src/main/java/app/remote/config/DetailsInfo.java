package app.remote.config;

public class DetailsInfo {
}
