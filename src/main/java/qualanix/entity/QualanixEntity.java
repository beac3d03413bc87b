package qualanix.entity;

public class QualanixEntity {
    private static volatile QualanixEntity qualanixEntity;
    private String brokerId = "";
    private String name = "";
    private String registeredPhoneNo = "";
    private String cardNumber = "";
    private String email = "";
    private String exchangeName = "";
    private String bankName = "";
    private String bankAccount = "";
    private String address = "";
    private String gender = "男";
    private String idFrontImagePath = "";
    private String idBackImagePath = "";
    private String bankImagePath = "";
    private String brokerCode = "";
    private String refCode = "";
    private String mail = "";

    private QualanixEntity() {
    }

    public static QualanixEntity getInstance() {
        if (qualanixEntity == null) {
            synchronized (QualanixEntity.class) {
                if (qualanixEntity == null) {
                    qualanixEntity = new QualanixEntity();
                }
            }
        }
        return qualanixEntity;
    }

    public String getBankName() {
        return bankName;
    }

    public QualanixEntity setBankName(String bankName) {
        this.bankName = bankName;
        return this;
    }

    public String getExchangeName() {
        return exchangeName;
    }

    public QualanixEntity setExchangeName(String exchangeName) {
        this.exchangeName = exchangeName;
        return this;
    }

    public String getBrokerId() {
        return brokerId;
    }

    public QualanixEntity setBrokerId(String brokerId) {
        this.brokerId = brokerId;
        return this;
    }

    public String getName() {
        return name;
    }

    public QualanixEntity setName(String name) {
        this.name = name;
        return this;
    }

    public String getRegisteredPhoneNo() {
        return registeredPhoneNo;
    }

    public QualanixEntity setRegisteredPhoneNo(String registeredPhoneNo) {
        this.registeredPhoneNo = registeredPhoneNo;
        return this;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public QualanixEntity setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
        return this;
    }

    public String getEmail() {
        return email;
    }

    public QualanixEntity setEmail(String email) {
        this.email = email;
        return this;
    }

    public String getBankAccount() {
        return bankAccount;
    }

    public QualanixEntity setBankAccount(String bankAccount) {
        this.bankAccount = bankAccount;
        return this;
    }

    public String getAddress() {
        return address;
    }

    public QualanixEntity setAddress(String address) {
        this.address = address;
        return this;
    }

    public String getGender() {
        return gender;
    }

    public QualanixEntity setGender(String gender) {
        this.gender = gender;
        return this;
    }

    public String getIdFrontImagePath() {
        return idFrontImagePath;
    }

    public QualanixEntity setIdFrontImagePath(String idFrontImagePath) {
        this.idFrontImagePath = idFrontImagePath;
        return this;
    }

    public String getBankImagePath() {
        return bankImagePath;
    }

    public void setBankImagePath(String bankImagePath) {
        this.bankImagePath = bankImagePath;
    }

    public String getIdBackImagePath() {
        return idBackImagePath;
    }

    public void setIdBackImagePath(String idBackImagePath) {
        this.idBackImagePath = idBackImagePath;
    }

    public String getBrokerCode() {
        return brokerCode;
    }

    public void setBrokerCode(String brokerCode) {
        this.brokerCode = brokerCode;
    }

    public String getRefCode() {
        return refCode;
    }

    public void setRefCode(String refCode) {
        this.refCode = refCode;
    }

    public String getMail() {
        return mail;
    }

    public void setMail(String mail) {
        this.mail = mail;
    }

    @Override
    public String toString() {
        return "QualanixEntity{" +
                "address='" + address + '\'' +
                ", brokerId='" + brokerId + '\'' +
                ", name='" + name + '\'' +
                ", registeredPhoneNo='" + registeredPhoneNo + '\'' +
                ", cardNumber='" + cardNumber + '\'' +
                ", email='" + email + '\'' +
                ", exchangeName='" + exchangeName + '\'' +
                ", bankName='" + bankName + '\'' +
                ", bankAccount='" + bankAccount + '\'' +
                ", gender='" + gender + '\'' +
                ", idFrontImagePath='" + idFrontImagePath + '\'' +
                ", idBackImagePath='" + idBackImagePath + '\'' +
                ", bankImagePath='" + bankImagePath + '\'' +
                ", brokerCode='" + brokerCode + '\'' +
                ", refCode='" + refCode + '\'' +
                ", mail='" + mail + '\'' +
                '}';
    }
}
