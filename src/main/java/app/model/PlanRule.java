package app.model;

/** One checkpoint of a run plan. */
public final class PlanRule {
    public String pointId;
    // "lat,lng"
    public String location;
    // metres
    public String radius;
    public String mustFlag;
    public String delayFlag;
    public String pointType;
    public String description;
}
