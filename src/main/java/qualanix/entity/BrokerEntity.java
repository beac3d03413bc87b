/*
 * Plain bean pairing a broker's display name with its id; MyBrokerSpinnerAdapter shows the name,
 * and the id travels with it.
 */
package qualanix.entity;

/**
 * 授权服务机构: 名称和 id.
 */
public class BrokerEntity {
    private String brokerName;
    private String brokerId;

    public String getBrokerName() {
        return brokerName;
    }

    public void setBrokerName(String brokerName) {
        this.brokerName = brokerName;
    }

    public String getBrokerId() {
        return brokerId;
    }

    public void setBrokerId(String brokerId) {
        this.brokerId = brokerId;
    }
}
