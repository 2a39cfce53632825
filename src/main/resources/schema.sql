-- MariaDB / MySQL schema. Load into an empty database: mariadb quavodor < schema.sql
-- Rows still referenced by a foreign key cannot be deleted: the DAOs rely on that to keep
-- shared access controls and messages.

CREATE TABLE Account (
    Id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    MailAddr VARCHAR(255) NOT NULL UNIQUE,
    Password VARCHAR(64) NOT NULL,
    Status VARCHAR(32) NOT NULL
) ENGINE=InnoDB;

CREATE TABLE AccountRole (
    AccountId INT NOT NULL,
    Role VARCHAR(32) NOT NULL,
    FOREIGN KEY (AccountId) REFERENCES Account(Id) ON DELETE CASCADE
) ENGINE=InnoDB;

CREATE TABLE TemporaryAuthKey (
    AccountId INT NOT NULL PRIMARY KEY,
    AuthKey VARCHAR(32) NOT NULL UNIQUE,
    GeneratedDate DATETIME NOT NULL,
    FOREIGN KEY (AccountId) REFERENCES Account(Id) ON DELETE CASCADE
) ENGINE=InnoDB;

CREATE TABLE AccessControl (
    Id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    Class VARCHAR(255) NOT NULL
) ENGINE=InnoDB;

CREATE TABLE User (
    Id INT NOT NULL PRIMARY KEY,
    Code VARCHAR(64) NOT NULL UNIQUE,
    Name VARCHAR(255) NOT NULL UNIQUE,
    LastAccessDate DATETIME NULL,
    FOREIGN KEY (Id) REFERENCES Account(Id)
) ENGINE=InnoDB;

CREATE TABLE Profile (
    OwnerId INT NOT NULL PRIMARY KEY,
    ReadAccessControlId INT NOT NULL,
    WriteAccessControlId INT NOT NULL,
    FOREIGN KEY (OwnerId) REFERENCES User(Id),
    FOREIGN KEY (ReadAccessControlId) REFERENCES AccessControl(Id),
    FOREIGN KEY (WriteAccessControlId) REFERENCES AccessControl(Id)
) ENGINE=InnoDB;

CREATE TABLE Message (
    Id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    Code VARCHAR(64) NOT NULL UNIQUE,
    OwnerId INT NOT NULL,
    AuthorId INT NOT NULL,
    ReadAccessControlId INT NOT NULL,
    WriteAccessControlId INT NOT NULL,
    RegistrationDate DATETIME NOT NULL,
    LastUpdateDate DATETIME NOT NULL,
    FOREIGN KEY (OwnerId) REFERENCES User(Id),
    FOREIGN KEY (AuthorId) REFERENCES User(Id),
    FOREIGN KEY (ReadAccessControlId) REFERENCES AccessControl(Id),
    FOREIGN KEY (WriteAccessControlId) REFERENCES AccessControl(Id)
) ENGINE=InnoDB;

CREATE TABLE MessageEntry (
    MessageId INT NOT NULL,
    Locale VARCHAR(8) NOT NULL,
    Subject VARCHAR(255) NULL,
    Body TEXT NULL,
    FOREIGN KEY (MessageId) REFERENCES Message(Id) ON DELETE CASCADE
) ENGINE=InnoDB;

CREATE TABLE Blog (
    Id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    Code VARCHAR(64) NOT NULL UNIQUE,
    OwnerId INT NOT NULL,
    OverviewId INT NOT NULL,
    ReadAccessControlId INT NOT NULL,
    WriteAccessControlId INT NOT NULL,
    CommentAccessControlId INT NOT NULL,
    FOREIGN KEY (OwnerId) REFERENCES User(Id),
    FOREIGN KEY (OverviewId) REFERENCES Message(Id),
    FOREIGN KEY (ReadAccessControlId) REFERENCES AccessControl(Id),
    FOREIGN KEY (WriteAccessControlId) REFERENCES AccessControl(Id),
    FOREIGN KEY (CommentAccessControlId) REFERENCES AccessControl(Id)
) ENGINE=InnoDB;

-- An entry row goes with its message.
CREATE TABLE BlogEntry (
    BlogId INT NOT NULL,
    EntryId INT NOT NULL PRIMARY KEY,
    FOREIGN KEY (BlogId) REFERENCES Blog(Id),
    FOREIGN KEY (EntryId) REFERENCES Message(Id) ON DELETE CASCADE
) ENGINE=InnoDB;

CREATE TABLE Comment (
    Id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    AuthorId INT NOT NULL,
    Body TEXT NOT NULL,
    RegistrationDate DATETIME NOT NULL,
    FOREIGN KEY (AuthorId) REFERENCES User(Id)
) ENGINE=InnoDB;

CREATE TABLE BlogComment (
    EntryId INT NOT NULL,
    CommentId INT NOT NULL PRIMARY KEY,
    FOREIGN KEY (EntryId) REFERENCES Message(Id) ON DELETE CASCADE,
    FOREIGN KEY (CommentId) REFERENCES Comment(Id) ON DELETE CASCADE
) ENGINE=InnoDB;

CREATE TABLE Thread (
    Id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    Status VARCHAR(32) NOT NULL,
    OverviewId INT NOT NULL,
    OwnerId INT NOT NULL,
    ReadAccessControlId INT NOT NULL,
    WriteAccessControlId INT NOT NULL,
    PostAccessControlId INT NOT NULL,
    FOREIGN KEY (OverviewId) REFERENCES Message(Id),
    FOREIGN KEY (OwnerId) REFERENCES User(Id),
    FOREIGN KEY (ReadAccessControlId) REFERENCES AccessControl(Id),
    FOREIGN KEY (WriteAccessControlId) REFERENCES AccessControl(Id),
    FOREIGN KEY (PostAccessControlId) REFERENCES AccessControl(Id)
) ENGINE=InnoDB;

-- A thread entry: Id is the message's id.
CREATE TABLE Entry (
    Id INT NOT NULL PRIMARY KEY,
    ThreadId INT NOT NULL,
    FOREIGN KEY (Id) REFERENCES Message(Id) ON DELETE CASCADE,
    FOREIGN KEY (ThreadId) REFERENCES Thread(Id)
) ENGINE=InnoDB;

CREATE TABLE Community (
    Id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    Class VARCHAR(255) NOT NULL,
    Code VARCHAR(64) NOT NULL UNIQUE,
    OverviewId INT NOT NULL,
    OwnerId INT NOT NULL,
    ReadAccessControlId INT NOT NULL,
    WriteAccessControlId INT NOT NULL,
    PostAccessControlId INT NOT NULL,
    FOREIGN KEY (OverviewId) REFERENCES Message(Id),
    FOREIGN KEY (OwnerId) REFERENCES User(Id),
    FOREIGN KEY (ReadAccessControlId) REFERENCES AccessControl(Id),
    FOREIGN KEY (WriteAccessControlId) REFERENCES AccessControl(Id),
    FOREIGN KEY (PostAccessControlId) REFERENCES AccessControl(Id)
) ENGINE=InnoDB;

CREATE TABLE CommunityThread (
    CommunityId INT NOT NULL,
    ThreadId INT NOT NULL PRIMARY KEY,
    FOREIGN KEY (CommunityId) REFERENCES Community(Id) ON DELETE CASCADE,
    FOREIGN KEY (ThreadId) REFERENCES Thread(Id) ON DELETE CASCADE
) ENGINE=InnoDB;

CREATE TABLE MyCommunity (
    UserId INT NOT NULL,
    CommunityId INT NOT NULL,
    PRIMARY KEY (UserId, CommunityId),
    FOREIGN KEY (UserId) REFERENCES User(Id),
    FOREIGN KEY (CommunityId) REFERENCES Community(Id) ON DELETE CASCADE
) ENGINE=InnoDB;

-- A mail thread is a list linked through NextId; its last mail has NextId NULL.
CREATE TABLE Mail (
    Id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    Code VARCHAR(64) NOT NULL UNIQUE,
    ToId INT NOT NULL,
    FromId INT NULL,
    SentDate DATETIME NOT NULL,
    Subject VARCHAR(255) NULL,
    Body TEXT NULL,
    IsRead BOOLEAN NOT NULL DEFAULT FALSE,
    NextId INT NULL,
    FOREIGN KEY (ToId) REFERENCES User(Id),
    FOREIGN KEY (FromId) REFERENCES User(Id),
    FOREIGN KEY (NextId) REFERENCES Mail(Id)
) ENGINE=InnoDB;

-- A friend request: a row is written and read in the order FriendSubscriptionDao names them.
CREATE TABLE FriendSubscription (
    FromId INT NOT NULL,
    ToId INT NOT NULL,
    PRIMARY KEY (FromId, ToId),
    FOREIGN KEY (FromId) REFERENCES User(Id),
    FOREIGN KEY (ToId) REFERENCES User(Id)
) ENGINE=InnoDB;

-- FriendId is a friend of UserId; a friendship both ways is two rows.
CREATE TABLE Friend (
    UserId INT NOT NULL,
    FriendId INT NOT NULL,
    PRIMARY KEY (UserId, FriendId),
    FOREIGN KEY (UserId) REFERENCES User(Id),
    FOREIGN KEY (FriendId) REFERENCES User(Id)
) ENGINE=InnoDB;

-- TargetId visited the profile of OwnerId.
CREATE TABLE Footmark (
    OwnerId INT NOT NULL,
    TargetId INT NOT NULL,
    VisitDate DATETIME NOT NULL,
    FOREIGN KEY (OwnerId) REFERENCES User(Id),
    FOREIGN KEY (TargetId) REFERENCES User(Id)
) ENGINE=InnoDB;

CREATE TABLE SelfIntroduction (
    OwnerId INT NOT NULL PRIMARY KEY,
    MessageId INT NOT NULL,
    FOREIGN KEY (OwnerId) REFERENCES User(Id),
    FOREIGN KEY (MessageId) REFERENCES Message(Id)
) ENGINE=InnoDB;

-- An account's widgets in the order of Position.
CREATE TABLE Widget (
    AccountId INT NOT NULL,
    Position INT NOT NULL,
    Widget VARCHAR(32) NOT NULL,
    PRIMARY KEY (AccountId, Position),
    FOREIGN KEY (AccountId) REFERENCES Account(Id)
) ENGINE=InnoDB;

CREATE TABLE EmailForwarding (
    AccountId INT NOT NULL,
    Kind VARCHAR(32) NOT NULL,
    Forwarding BOOLEAN NOT NULL,
    PRIMARY KEY (AccountId, Kind),
    FOREIGN KEY (AccountId) REFERENCES Account(Id)
) ENGINE=InnoDB;
