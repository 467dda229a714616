package engine.entity;

public interface Responder {
    int resolve(Mobile source);

    void onEvent(int code);
}
