package app.model;

/**
 * Common base of the gateway client's request and response models.
 */
public class BaseModel {
}
